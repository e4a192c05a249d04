package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): what the interstitial, rewarded and
 * app-open ads share. A load answers on the main looper: loaded for a non-empty ad unit id, failed
 * for an empty one. A show runs showed, impression, the reward (if any) and dismissed in order.
 */
public abstract class FullScreenAd {
    private final String adUnitId;
    private FullScreenContentCallback callback;
    private OnPaidEventListener paidListener;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    protected static <T extends FullScreenAd> void load(final T ad, AdRequest request, final AdLoadCallback<T> callback) {
        Log.i("AdMob", "load " + ad.getClass().getSimpleName() + " " + ad.getAdUnitId() + request);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(ad.getAdUnitId())) {
                    callback.onAdFailedToLoad(new LoadAdError("No fill for an empty ad unit id"));
                } else {
                    callback.onAdLoaded(ad);
                }
            }
        });
    }

    /**
     * Shows nothing and runs every callback at once; AdMob dismisses only when the user closes the
     * ad.
     */
    protected void play(final Runnable reward) {
        Log.i("AdMob", "show " + getClass().getSimpleName() + " " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
                if (reward != null) {
                    reward.run();
                }
                callback.onAdDismissedFullScreenContent();
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo(adUnitId);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return paidListener;
    }
}
