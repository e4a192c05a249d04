package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): the ad source that served an ad.
 */
public class AdapterResponseInfo {
    private final String adUnitId;

    AdapterResponseInfo(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Always AdMob Network; AdMob names the source that served.
     */
    public String getAdSourceName() {
        return "AdMob Network";
    }

    public String getAdSourceInstanceName() {
        return adUnitId;
    }

    @Override
    public String toString() {
        return getAdSourceName() + " " + adUnitId;
    }
}
