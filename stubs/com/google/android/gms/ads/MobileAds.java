package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): starting it only logs.
 */
public class MobileAds {
    /**
     * Only logs; AdMob starts its SDK and mediation adapters.
     */
    public static void initialize(Context context) {
        Log.i("AdMob", "initialize");
    }
}
