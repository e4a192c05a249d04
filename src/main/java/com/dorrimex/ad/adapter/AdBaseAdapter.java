/*
 * Defines the default behaviour shared by ad network adapters: per-format ready and loading flags,
 * callbacks, config values and lifecycle hooks, with show, hide and load methods left empty for
 * subclasses to fill in. Startup runs initAd, which records the activity and a start time, and
 * then loadAllAds, which marks the adapter initialized and requests every format on the UI thread.
 * If startup fails, tryInitAd reschedules initAd on a timer with doubling delays, and
 * tryLoadInterAds does the same for interstitial loads up to a limit. The isXReady queries also
 * start a load when a format is not ready yet.
 */
package com.dorrimex.ad.adapter;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.dorrimex.ad.AdManager;
import com.dorrimex.ad.config.AdConfigValue;

import java.util.Timer;
import java.util.TimerTask;

public class AdBaseAdapter {
    protected static final String TOP_TAG = "AdManager";

    public AdManager.AdCallBack adSplashCallBack;
    protected AdManager.AdCallBack adBannerCallBack, adInterCallBack, adVideoCallBack, adNativeCallBack, adFloatCallBack, adBoxCallBack;

    /**
     * Per-format state flags that subclasses set from their load and show code; the isXReady
     * methods below read the ready flags.
     */
    protected boolean isBannerReady = false, isInterReady = false, isVideoReady = false, isNativeReady = false, isFloatReady = false, isBoxReady = false, isSplashReady = false;
    protected boolean isBannerLoading = false, isInterLoading = false, isVideoLoading = false, isVideoPlayFinish = false, isNativeLoading = false, isFloatLoading = false, isBoxLoading = false, isSplashLoading = false;
    protected boolean isTryShowBanner = false;

    public boolean isInit = false;

    protected Activity mActivity;
    protected boolean isDebug = false, isRemoveAds = false, hasFirstInit = false;

    /**
     * Set from System.currentTimeMillis() in initAd, so it holds the wall-clock milliseconds of
     * the latest initialization.
     */
    protected long mSplashLoadTime = 0;

    /**
     * Counts the init retries scheduled so far; loadAllAds treats zero as success on the first try
     * and only then requests the splash ad.
     */
    private int mTryInitCount;
    private Timer mInitTimer, mInterLoadTimer;
    private int mTryInterLoadCount;

    public AdConfigValue mConfigValue = new AdConfigValue();

    public AdBaseAdapter() {

    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public void setFirstInit(boolean firstInit) {
        hasFirstInit = firstInit;
    }

    public void setRemoveAds(boolean removeAds) {
        isRemoveAds = removeAds;
    }

    public String adName() {
        return "Base";
    }

    public void initAd(Activity activity) {
        mActivity = activity;

        mSplashLoadTime = System.currentTimeMillis();
    }

    public void tryInitAd() {
        // Cancels any pending retry first, so at most one init timer is outstanding at a time.
        stopTryInitAd();

        if (mActivity == null) {
            return;
        }

        // The count goes up before the delay is computed, so the first retry waits 2^1 * 1000 =
        // 2000 ms, the second 4000 ms and the third 8000 ms.
        mTryInitCount++;

        // Retry with exponential backoff
        mInitTimer = new Timer();
        mInitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer runs its task on its own background thread, so initAd is posted back to
                // the activity's UI thread instead of running there.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initAd(mActivity);
                    }
                });
            }
        }, (int) Math.pow(2, mTryInitCount) * 1000L);
    }

    private void stopTryInitAd() {
        if (mInitTimer != null) {
            mInitTimer.cancel();
            mInitTimer = null;
        }
    }

    public void loadAllAds() {
        // A successful init cancels any pending retry timer before the adapter is marked
        // initialized.
        stopTryInitAd();
        isInit = true;

        if (mActivity == null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The splash ad is requested only when init succeeded without any retries.
                if (mTryInitCount == 0) {
                    loadSplashAds();
                }
                loadBannerAds();
                loadInterAds();
                loadNativeAds();
                loadRewardAds();
                loadFloatAds();
                loadBoxAds();

                // Set only after every format has been requested.
                hasFirstInit = true;
            }
        });
    }

    /**
     * The show and hide methods do nothing here, and each network adapter overrides the ones it
     * supports.
     */
    public void showBanner(AdManager.AdCallBack callBack) {

    }

    public void showInter(AdManager.AdCallBack callBack) {

    }

    public void showVideo(AdManager.AdCallBack callBack) {

    }

    public void showNative(ViewGroup viewGroup, AdManager.AdCallBack callBack) {

    }

    public void showFloat(ViewGroup viewGroup, AdManager.AdCallBack callBack) {

    }

    public void showBox(ViewGroup viewGroup, AdManager.AdCallBack callBack) {

    }

    public void hideBanner() {

    }

    public void hideNative() {

    }

    public void hideFloat() {

    }

    public void hideBox() {

    }

    public void showSplash(AdManager.AdCallBack callBack) {

    }

    /**
     * Starts a load when the format is not ready and then returns the flag. Unless the subclass
     * load sets the flag synchronously, a false result means the ad was only requested.
     */
    public boolean isBannerReady() {
        if (!isBannerReady) {
            loadBannerAds();
        }
        return isBannerReady;
    }

    public boolean isInterReady() {
        if (!isInterReady) {
            loadInterAds();
        }
        return isInterReady;
    }

    public boolean isVideoReady() {
        if (!isVideoReady) {
            loadRewardAds();
        }
        return isVideoReady;
    }

    public boolean isNativeReady() {
        if (!isNativeReady) {
            loadNativeAds();
        }
        return isNativeReady;
    }

    public boolean isFloatReady() {
        if (!isFloatReady) {
            loadFloatAds();
        }
        return isFloatReady;
    }

    public boolean isBoxReady() {
        if (!isBoxReady) {
            loadBoxAds();
        }
        return isBoxReady;
    }

    public boolean isSplashReady() {
        if (!isSplashReady) {
            loadSplashAds();
        }
        return isSplashReady;
    }

    /**
     * Returns false, leaving the key event for the activity to handle normally.
     */
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        return false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onTrimMemory(int i) {
    }

    public void onDestroy() {
    }

    public void loadBannerAds() {

    }

    public void loadInterAds() {

    }

    public void tryLoadInterAds() {
        stopTryLoadInterAds();

        // Stops after 10 scheduled retries or when there is no activity; finishTryLoadInterAds
        // resets the count.
        if (mTryInterLoadCount >= 10 || mActivity == null) {
            return;
        }

        // The delay is 1000 * 2^count after the increment, so retries wait 2 s, 4 s and 8 s, up to
        // 1024 s on the tenth.
        mTryInterLoadCount += 1;
        mInterLoadTimer = new Timer();
        mInterLoadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadInterAds();
                    }
                });
            }
        }, (long) (1000 * Math.pow(2, mTryInterLoadCount)));
    }

    private void stopTryLoadInterAds() {
        if (mInterLoadTimer != null) {
            mInterLoadTimer.cancel();
            mInterLoadTimer = null;
        }
    }

    /**
     * Resetting the counter means the next retry sequence starts again at the 2 s delay and gets
     * all 10 attempts.
     */
    public void finishTryLoadInterAds() {
        mTryInterLoadCount = 0;
        stopTryLoadInterAds();
    }

    public void loadRewardAds() {

    }

    public void loadNativeAds() {

    }

    public void loadFloatAds() {

    }

    public void loadBoxAds() {

    }

    public void loadSplashAds() {

    }
}
