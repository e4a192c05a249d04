package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): told the value of a paid impression.
 */
public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
