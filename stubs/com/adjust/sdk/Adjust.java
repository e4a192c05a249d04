package com.adjust.sdk;

import android.util.Log;

/**
 * Stand-in for the Adjust SDK (an analytics server, not reached from here): what it would send is logged
 * under the tag "Adjust".
 */
public class Adjust {
    public static void onCreate(AdjustConfig config) {
        Log.i("Adjust", "onCreate " + config);
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "trackEvent " + event);
    }

    public static void onResume() {
        Log.i("Adjust", "onResume");
    }

    public static void onPause() {
        Log.i("Adjust", "onPause");
    }
}
