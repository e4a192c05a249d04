/*
 * Static age-tip show and hide hooks whose bodies are empty, so calls do nothing.
 */
package com.dorrimex.grc;

import android.app.Activity;

public class GRCManager {

  public static void showAgeTip(Activity activity) {
  }

  public static void hideAgeTip() {
  }

}
