package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): a rewarded video. The user watches to the
 * end and earns the reward, unless a test sets userClosesEarly.
 */
public class RewardedAd extends FullScreenAd {
    /**
     * Test switch absent from AdMob; when true, the reward is skipped.
     */
    public static boolean userClosesEarly = false;

    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        load(new RewardedAd(adUnitId), request, callback);
    }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        play(userClosesEarly ? null : new Runnable() {
            @Override
            public void run() {
                listener.onUserEarnedReward(new RewardItem());
            }
        });
    }
}
