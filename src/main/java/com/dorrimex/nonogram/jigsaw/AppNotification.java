/*
 * Subclass of MOMNotification that adds nothing, inheriting all its behavior.
 */
package com.dorrimex.nonogram.jigsaw;

import com.dorrimex.MOMNotification;

public class AppNotification extends MOMNotification {

}
