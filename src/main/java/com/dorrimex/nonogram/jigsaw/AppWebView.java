/*
 * Subclass of MOMWebView that adds nothing, inheriting all its behavior.
 */
package com.dorrimex.nonogram.jigsaw;

import com.dorrimex.MOMWebView;

public class AppWebView extends MOMWebView {

}
