package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): the response that an ad was loaded from.
 */
public class ResponseInfo {
    private final AdapterResponseInfo loaded;

    ResponseInfo(String adUnitId) {
        loaded = new AdapterResponseInfo(adUnitId);
    }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loaded;
    }
}
