/*
 * Activity entry point that inherits MOMActivityBase's event forwarding unchanged.
 */
package com.dorrimex;

public class MOMActivity extends MOMActivityBase {
}
