package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for the AppLovin consent call: the network is not here, so it changes nothing.
 */
public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean consent, Context context) {
    }
}
