package com.ironsource.mediationsdk;

import android.app.Activity;

/**
 * Stand-in for the IronSource calls made by the AdMob adapter: the network is not here, so they
 * change nothing.
 */
public class IronSource {
    public static void setConsent(boolean consent) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
