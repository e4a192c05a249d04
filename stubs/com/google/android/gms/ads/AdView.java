package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): the banner is a plain view of one colour.
 * A load answers its listener on the main looper (loaded for a non-empty ad unit id, failed for an
 * empty one); the first time a loaded banner is made visible in a layout it reports its impression.
 */
public class AdView extends View {
    private String adUnitId = "";
    private AdSize adSize;
    private AdListener listener;
    private OnPaidEventListener paidListener;
    private boolean loaded;
    private boolean impressed;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 193, 7));
    }

    public void loadAd(AdRequest request) {
        Log.i("AdMob", "load AdView " + adUnitId + request);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onAdFailedToLoad(new LoadAdError("No fill for an empty ad unit id"));
                } else {
                    loaded = true;
                    listener.onAdLoaded();
                }
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE && loaded && !impressed && listener != null && getParent() != null) {
            impressed = true;
            listener.onAdImpression();
        }
    }

    /**
     * Only drops the listener, so a pending load is ignored; AdMob also releases the ad's
     * resources.
     */
    public void destroy() {
        listener = null;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return paidListener;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo(adUnitId);
    }
}
