/*
 * Loads and shows Google Mobile Ads banner, interstitial, rewarded and app-open ads for
 * `AdManager`, and relays their events to `AdManager.AdCallBack` objects. Each ad type has a list
 * of ad unit IDs split on '|', with a priority index that picks the current key. Failures walk
 * that index from 0 to 1 to 2, then retry on a 30-second timer. `initAd` must run first, because
 * every load method returns early until `isInit` is true. Remote config from `ConfigManager`
 * replaces the key lists and saves them, and the saved copy is read back when a list is empty.
 * Paid events become analytics revenue reports.
 */
package com.dorrimex.ad.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrimex.MOMUtil;
import com.dorrimex.ad.AdManager;
import com.dorrimex.ad.config.AdConfig;
import com.dorrimex.analytics.AnalyticsManager;
import com.dorrimex.config.ConfigManager;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.ads.VunglePrivacySettings;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Works through fields of `AdBaseAdapter`: `mConfigValue` holds keys, enable flags and the
 * per-type priority index, and the ready/loading flags gate loads. Priority 3 is a special
 * first-load slot, and -1 marks an ad that was loaded from slot 3.
 */
public class AdMobAdapter extends AdBaseAdapter {
    /**
     * Used as the prefix of every log line and returned by `adName`, so it is the name this
     * adapter reports to `AdManager`.
     */
    private static final String TAG = "AdMob";
    /**
     * Names for `MOMUtil.saveDataforKey` and `loadDataforKey`. `onConfigChange` stores the remote
     * key string under these names, and a load method reads it back when its key array is empty,
     * letting it override the key in `mConfigValue`.
     */
    private static final String AD_BANNER_KEY = "AD_BANNER_KEY";
    private static final String AD_INTER_KEY = "AD_INTER_KEY";
    private static final String AD_VIDEO_KEY = "AD_VIDEO_KEY";
    private static final String AD_SPLASH_KEY = "AD_SPLASH_KEY";

    /**
     * The banner key string split on '|'. `mConfigValue.bannerPriority` indexes it, and it stays
     * null until the first load or the first config callback.
     */
    private String[] mBannerKeys = null;
    /**
     * Failure counters for keys 0 and 1, both reset to 1 on every successful load. After the timed
     * retry they choose the next key by testing whether a count is a power of two, so key 0 comes
     * back after fewer and fewer failures.
     */
    private int mBannerCountN = 1;
    private int mBannerCountM = 1;

    /**
     * Interstitial counterpart of the banner key array. `mConfigValue.interPriority` indexes it,
     * with the same N/M counter scheme as the banner.
     */
    private String[] mInterKeys = null;
    private int mInterCountN = 1;
    private int mInterCountM = 1;

    /**
     * Rewarded-video key array, indexed by `mConfigValue.videoPriority`. The counters below follow
     * the same scheme as the banner counters.
     */
    private String[] mVideoKeys = null;
    private int mVideoCountN = 1;
    private int mVideoCountM = 1;

    /**
     * App-open ("splash") key array. It has no counters, because splash loading gives up instead
     * of retrying on a timer.
     */
    private String[] mSplashKeys = null;

    /**
     * Set in `loadBannerAds` and read in `showBanner`. `showBanner` reads it only when `mBannerAd`
     * is non-null, and every path that sets `mBannerAd` first sets this field.
     */
    private DisplayMetrics mDisplayMetrics;

    /**
     * `mBannerAd` is created at the start of every banner load. The three full-screen fields are
     * set by a load callback on success, and the interstitial and rewarded ones are nulled on load
     * failure.
     */
    private AdView mBannerAd;
    private InterstitialAd mInterstitialAd;
    private RewardedAd mRewardVideoAd;
    private AppOpenAd mSplashAd;

    /**
     * `hasCheckMode` makes the screen scan in `onCheckTest` run once per instance. `isTestMode`
     * holds its result and makes `showInter` and `loadInterAds` skip ads when debug logging is
     * off.
     */
    private boolean hasCheckMode = false;
    private boolean isTestMode = false;
    /**
     * Set to 1 or 2 by the static block. Only container 1 may take the priority-3 first-load path
     * for banner, interstitial and splash.
     */
    private int containerID;
    static {
        // Registers two separate instances with `AdManager` when the class is initialised. Each
        // instance keeps its own key arrays, counters, ad objects and test-mode result.
        AdMobAdapter adapter = new AdMobAdapter();
        adapter.containerID = 1;
        AdManager.ins().addAdapter(adapter);
        AdMobAdapter adapter2 = new AdMobAdapter();
        adapter2.containerID = 2;
        AdManager.ins().addAdapter(adapter2);
    }

    /**
     * Sets up consent values for mediated networks, starts the Mobile Ads SDK, hooks remote config
     * updates and arms test-mode detection, in that order.
     */
    @Override
    public void initAd(Activity activity) {
        // The steps below read `mActivity` and `mConfigValue`, which this method never assigns
        // itself, so the base call must come first.
        super.initAd(activity);
        // An empty app ID ends setup here, so this method never sets `isInit`, and every load
        // method and lifecycle hook keeps returning early.
        if(TextUtils.isEmpty(mConfigValue.appId)) {
            if (isDebug) Log.i("AdManager", "[" + TAG + "(" + this.containerID + ")] Init Ad Failed: AppID is null");
            return;
        }

        if (isDebug) Log.i("AdManager", "[" + TAG + "(" + this.containerID + ")] Init Ad - " + mConfigValue.toString());

        // 配置更新
        onConfigChange();

        // GDPR and CCPA
        IronSource.setConsent(true);
        // Consent is granted unconditionally for each mediated network, through each SDK's own
        // API. These calls come before `MobileAds.initialize` so the values are in place when
        // mediation starts.
        AppLovinPrivacySettings.setHasUserConsent(true, mActivity);
        // Unity consent is written through a `MetaData` object, and `commit()` is needed to apply
        // the key that was set.
        MetaData gdprMetaData = new MetaData(mActivity);
        gdprMetaData.set("gdpr.consent", true);
        gdprMetaData.commit();
        VunglePrivacySettings.setCCPAStatus(true);
        MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(mActivity, 1);

        // `isInit` turns true right after the initialize call returns, which opens the guards of
        // all load and lifecycle methods.
        MobileAds.initialize(activity);
        this.isInit = true;

        // 监测模式
        onCheckTest();
    }

    /**
     * Marks a pending show and stores the caller's callback. If no banner view exists it starts a
     * load, and `onAdLoaded` calls back into this method while `isTryShowBanner` is still true.
     */
    @Override
    public void showBanner(AdManager.AdCallBack callBack) {
        if (this.isDebug) Log.i("AdManager", "[" + TAG + "(" + this.containerID + ")] showBanner bannerPriority: " + mConfigValue.bannerPriority);
        this.isTryShowBanner = true;
        this.adBannerCallBack = callBack;

        // In test mode a banner from the priority-3 slot (now -1) is not reused. `loadBannerAds`
        // clamps -1 back to 0 and loads an ordinary banner.
        if(this.mBannerAd == null || (this.isTestMode && mConfigValue.bannerPriority == -1)) {
            loadBannerAds();
        } else {
            // `mBannerAd` is assigned as soon as a load starts, so this branch may attach a view
            // whose load has not finished yet. A view can have only one parent, so it is detached
            // before `addContentView` adds it again.
            MOMUtil.removeSelfFromParent(this.mBannerAd);
            // getHeight is in dp. Scaling by density gives pixels, for example 50 dp at 2.75
            // gives 137 px.
            int height = (int) (this.mBannerAd.getAdSize().getHeight() * mDisplayMetrics.density);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
            // The banner spans the full width at the bottom of the content area.
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            mActivity.addContentView(this.mBannerAd, lp);
            this.mBannerAd.setVisibility(View.VISIBLE);
            // This flag lives on `AdManager`, so it is shared with other adapters. It is set here
            // and in `onAdImpression`, and cleared in `hideBanner`.
            AdManager.ins().bannerShowed = true;
        }
    }

    /**
     * Cancels any pending show and resets the banner key index to 0. A banner that is visible is
     * removed, its caller gets `onFinish`, and a fresh view is loaded so it is ready for the next
     * show.
     */
    @Override
    public void hideBanner() {
        if (this.isDebug) Log.i("AdManager", "[" + TAG + "(" + this.containerID + ")] hideBanner");
        this.isTryShowBanner = false;
        mConfigValue.bannerPriority = 0;

        // A hidden or missing banner makes this a no-op apart from the flag and priority reset, so
        // calling it twice gives one `onFinish`.
        if(this.mBannerAd != null && this.mBannerAd.getVisibility() == View.VISIBLE) {
            MOMUtil.removeSelfFromParent(this.mBannerAd);
            this.mBannerAd.setVisibility(View.GONE);
            AdManager.ins().bannerShowed = false;

            if(adBannerCallBack != null) {
                adBannerCallBack.onFinish(new JSONObject());
            }
            // `loadBannerAds` destroys the detached view and creates a new one at key 0, unless
            // the first-load rule moves it to key 3.
            loadBannerAds();
        }
    }

    /**
     * Shows the loaded interstitial and wires its events to the callback. With no ad loaded it
     * only starts a load. The callback is kept in `adInterCallBack`, so a later show replaces it.
     */
    @Override
    public void showInter(AdManager.AdCallBack callBack) {
        if (this.isDebug) Log.i("AdManager", "[" + TAG + "(" + this.containerID + ")] showInter interPriority: " + mConfigValue.interPriority);
        this.adInterCallBack = callBack;

        // A detected test ad with debug logging off skips the ad. `onStart(null)` is how this
        // adapter reports a failed show, while a real impression passes a non-null `JSONObject`.
        if (this.isTestMode && !this.isDebug) {
            if (this.adInterCallBack != null) {
                this.adInterCallBack.onStart(null);
                this.adInterCallBack = null;
            }
            return;
        }

        // The next interstitial load starts from key 0, unless the first-load rule in
        // `loadInterAds` picks key 3.
        mConfigValue.interPriority = 0;
        if (this.mInterstitialAd != null) {
            // The listener is attached at show time and reads the ad's response info when the paid
            // event fires.
            this.mInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(@NonNull AdValue adValue) {
                    if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - InterAd] onPaidEvent: " + adValue.getValueMicros() + " - " + mInterstitialAd.getResponseInfo().getLoadedAdapterResponseInfo().toString());
                    reportRevenue(adValue, mInterstitialAd.getResponseInfo().getLoadedAdapterResponseInfo(), "Interstitial", mInterstitialAd.getAdUnitId());
                }
            });

            this.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - InterAd] onAdClicked");
                    if (adInterCallBack != null) {
                        adInterCallBack.onClick(new JSONObject());
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - InterAd] onAdDismissedFullScreenContent");
                    // The callback is cleared after `onFinish` so later events from this ad do not
                    // reach a caller that has already finished.
                    if (adInterCallBack != null) {
                        adInterCallBack.onFinish(new JSONObject());
                        adInterCallBack = null;
                    }
                    // Both flags are cleared before `loadInterAds`, because that method returns
                    // early while `isInterLoading` is true.
                    isInterReady = false;
                    isInterLoading = false;
                    loadInterAds();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - InterAd] onAdFailedToShowFullScreenContent: " + adError.getMessage());
                    if (adInterCallBack != null) {
                        // A failed show reports `onStart(null)` and drops the callback, the same
                        // signal the test-mode path uses.
                        adInterCallBack.onStart(null);
                        adInterCallBack = null;
                    }
                    isInterReady = false;
                    isInterLoading = false;
                    loadInterAds();
                }

                @Override
                public void onAdImpression() {
                    if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - InterAd] onAdImpression");
                    // The impression is reported as `onStart` with an empty object, which callers
                    // can tell apart from the null that failure paths send.
                    if (adInterCallBack != null) {
                        adInterCallBack.onStart(new JSONObject());
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - InterAd] onAdShowedFullScreenContent");
                }
            });

            this.mInterstitialAd.show(mActivity);
        } else {
            loadInterAds();
        }
    }

    /**
     * Returns the current ready flag and also starts a load when no rewarded ad exists or none is
     * ready or loading. A first call therefore usually returns false and kicks off loading. Video
     * disabled or no init gives false with no load.
     */
    @Override
    public boolean isVideoReady() {
        if (this.isInit && mConfigValue.videoEnable) {
            if (isDebug) Log.i("AdManager", "[" + TAG + "(" + this.containerID + ")] isVideoReady:" + isVideoReady);
            if (this.mRewardVideoAd == null || (!this.isVideoReady && !this.isVideoLoading)) {
                // The load is posted through `runOnUiThread`, so this check may be called from any
                // thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadRewardAds();
                    }
                });
            }
            return this.isVideoReady;
        } else {
            return false;
        }
    }

    /**
     * Shows the loaded rewarded ad, or starts a load when none exists. Unlike `showInter`, it has
     * no test-mode check. Whether the reward was earned is reported as "Status" in `onFinish`.
     */
    @Override
    public void showVideo(AdManager.AdCallBack callBack) {
        if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ")] showVideo videoPriority: " + mConfigValue.videoPriority);
        adVideoCallBack = callBack;

        mConfigValue.videoPriority = 0;
        if(this.mRewardVideoAd != null) {
            // Cleared before showing so that only a reward earned during this show sets "Status"
            // to true.
            this.isVideoPlayFinish = false;

            this.mRewardVideoAd.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(@NonNull AdValue adValue) {
                    if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - VideoAd] onPaidEvent: " + adValue.getValueMicros() + " - " + mRewardVideoAd.getResponseInfo().getLoadedAdapterResponseInfo().toString());
                    reportRevenue(adValue, mRewardVideoAd.getResponseInfo().getLoadedAdapterResponseInfo(), "Rewarded", mRewardVideoAd.getAdUnitId());
                }
            });

            this.mRewardVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - VideoAd] onAdClicked");
                    if (adVideoCallBack != null) {
                        adVideoCallBack.onClick(new JSONObject());
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - VideoAd] onAdDismissedFullScreenContent: " + isVideoPlayFinish);
                    // "Status" carries `isVideoPlayFinish`: true only if `onUserEarnedReward`
                    // fired before the dismissal, false for an early close.
                    if (adVideoCallBack != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // `JSONObject.put` declares `JSONException`, so the call is wrapped.
                            // On an exception the callback still gets the object, without
                            // "Status".
                            jsonObject.put("Status", isVideoPlayFinish);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        adVideoCallBack.onFinish(jsonObject);
                        adVideoCallBack = null;
                    }

                    // Flags are cleared first so the preload is not blocked by the loading guard.
                    isVideoReady = false;
                    isVideoLoading = false;
                    // 预加载新广告
                    loadRewardAds();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - VideoAd] onAdFailedToShowFullScreenContent: " + adError.getMessage());
                    if (adVideoCallBack != null) {
                        adVideoCallBack.onStart(null);
                        adVideoCallBack = null;
                    }

                    isVideoReady = false;
                    isVideoLoading = false;
                    // 预加载新广告
                    loadRewardAds();
                }

                @Override
                public void onAdImpression() {
                    if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - VideoAd] onAdImpression");
                    if (adVideoCallBack != null) {
                        adVideoCallBack.onStart(new JSONObject());
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - VideoAd] onAdShowedFullScreenContent");
                    // Set false again at show time; only the reward listener below turns it true.
                    isVideoPlayFinish = false;
                }
            });

            // The reward listener is separate from `FullScreenContentCallback` and fires at most
            // once per show.
            this.mRewardVideoAd.show(mActivity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - VideoAd] onUserEarnedReward");
                    isVideoPlayFinish = true;
                }
            });
        } else {
            loadRewardAds();
        }
    }

    /**
     * Shows the loaded app-open ad, or starts a splash load when none exists. `loadSplashAds`
     * calls back into this method on success. Unlike interstitial and rewarded, the callback is
     * not cleared and nothing is reloaded after dismissal.
     */
    @Override
    public void showSplash(AdManager.AdCallBack callBack) {
        if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ")] showSplash splashPriority: " + mConfigValue.splashPriority);
        this.adSplashCallBack = callBack;

        // The next splash load starts from key 0, unless the first-load rule sets key 3.
        mConfigValue.splashPriority = 0;

        if(this.mSplashAd != null) {

            this.mSplashAd.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(@NonNull AdValue adValue) {
                    if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - SplashAd] onPaidEvent: " + adValue.getValueMicros() + " - " + mSplashAd.getResponseInfo().getLoadedAdapterResponseInfo().toString());
                    reportRevenue(adValue, mSplashAd.getResponseInfo().getLoadedAdapterResponseInfo(), "Splash", mSplashAd.getAdUnitId());
                }
            });

            this.mSplashAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - SplashAd] onAdClicked");
                    if (adSplashCallBack != null) {
                        adSplashCallBack.onClick(new JSONObject());
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    if (isDebug) Log.i("AdManager" ,"[" + TAG + "(" + containerID + ") - SplashAd] onAdDismissedFullScreenContent");
                    if (adSplashCallBack != null) {
                        // `onFinish` is sent with the callback still stored, so any later call
                        // that reaches `adSplashCallBack` goes to the same caller.
                        adSplashCallBack.onFinish(new JSONObject());
                    }
                    isSplashReady = false;
                    isSplashLoading = false;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    if (isDebug) Log.i("AdManager" ,"[" + TAG + "(" + containerID + ") - SplashAd] onAdFailedToShowFullScreenContent: " + adError.getMessage());
                    if (adSplashCallBack != null) {
                        // Failure is reported as `onStart(null)`, the same convention as the other
                        // full-screen types.
                        adSplashCallBack.onStart(null);
                    }
                    isSplashReady = false;
                    isSplashLoading = false;
                }

                @Override
                public void onAdImpression() {
                    if (isDebug) Log.i("AdManager" ,"[" + TAG + "(" + containerID + ") - SplashAd] onAdImpression");
                    if (adSplashCallBack != null) {
                        adSplashCallBack.onStart(new JSONObject());
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    if (isDebug) Log.i("AdManager" ,"[" + TAG + "(" + containerID + ") - SplashAd] onAdShowedFullScreenContent");
                }
            });

            this.mSplashAd.show(mActivity);
        } else {
            loadSplashAds();
        }
    }

    /**
     * Forwards the activity lifecycle to IronSource before the base class. It does nothing until
     * `initAd` has set `isInit`.
     */
    @Override
    public void onResume() {
        if(!this.isInit) return;
        if (isDebug) Log.i("AdManager", "[" + TAG + "(" + this.containerID + ")] onResume");
        IronSource.onResume(mActivity);
        super.onResume();
    }

    @Override
    public void onPause() {
        if(!this.isInit) return;
        if (isDebug) Log.i("AdManager", "[" + TAG + "(" + this.containerID + ")] onPause");
        IronSource.onPause(mActivity);
        super.onPause();
    }

    /**
     * Destroys only the banner view and skips the base class. Full-screen ad objects are left as
     * they are.
     */
    @Override
    public void onDestroy() {
        if(!this.isInit) return;
        if (isDebug) Log.i("AdManager", "[" + TAG + "(" + this.containerID + ")] onDestroy");

        if (this.mBannerAd != null) {
            this.mBannerAd.destroy();
            this.mBannerAd = null;
        }
    }

    /**
     * Creates a new `AdView` for the current banner key and loads it hidden. It returns early
     * before init, when banners are disabled, while a load is running or when ads are removed.
     */
    @Override
    public void loadBannerAds() {
        if (!isInit ||  !mConfigValue.bannerEnable || this.isBannerLoading || this.isRemoveAds) return;

        // An empty key array is rebuilt here. A key saved by `onConfigChange` wins over the one in
        // `mConfigValue`, and `split` takes a regex, so '|' is escaped: "a|b|c" gives three keys.
        if (this.mBannerKeys == null || this.mBannerKeys.length == 0) {
            String saveBanner = MOMUtil.loadDataforKey(mActivity, AD_BANNER_KEY);
            if(!TextUtils.isEmpty(saveBanner)) {
                mConfigValue.bannerKey = saveBanner;
            }
            if(!TextUtils.isEmpty(mConfigValue.bannerKey)) {
                if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ")] loadSet bannerKey: " + mConfigValue.bannerKey);
                mBannerKeys = mConfigValue.bannerKey.split("\\|");
            }
        }
        if (this.mBannerKeys == null || this.mBannerKeys.length == 0) return;

        // First-load rule: container 1, with the flag on and more than three keys, starts at key
        // 3, which the request below loads as a collapsible banner.
        if(mConfigValue.firstInterEnable && !hasFirstInit && containerID == 1 && mBannerKeys.length > 3) {
            mConfigValue.bannerPriority = 3;
        }

        // Out-of-range indexes fall back to 0. For example -1 (left after a key-3 success) or 3
        // with only three keys both become 0.
        if(mConfigValue.bannerPriority < 0 || mConfigValue.bannerPriority >= this.mBannerKeys.length) {
            mConfigValue.bannerPriority = 0;
        }

        if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ")] loadBannerAds bannerPriority: " + mConfigValue.bannerPriority + " mBannerCountN: " + this.mBannerCountN + " mBannerCountM: " + this.mBannerCountM);

        // Each call replaces the view, so the old view and its listener are destroyed first.
        if (this.mBannerAd != null) {
            this.mBannerAd.destroy();
            this.mBannerAd = null;
        }
        this.mBannerAd = new AdView(mActivity);
        this.mBannerAd.setAdUnitId(this.mBannerKeys[mConfigValue.bannerPriority]);

        mDisplayMetrics = mActivity.getResources().getDisplayMetrics();
        // Width is converted to dp for the adaptive size, for example 1080 px at density 2.75
        // gives 392 dp.
        this.mBannerAd.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity, (int)(mDisplayMetrics.widthPixels / mDisplayMetrics.density)));

        this.mBannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - BannerAd] onAdClicked");
                if (adBannerCallBack != null) {
                    adBannerCallBack.onClick(new JSONObject());
                }
                // A click re-runs hide and show through `AdManager` rather than on this adapter
                // alone. The adapter's own `hideBanner` resets priority to 0 and reloads.
                AdManager.ins().hideBanner();
                AdManager.ins().showBanner(adBannerCallBack);
            }

            @Override
            public void onAdClosed() {
                if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - BannerAd] onAdClosed");
                // Only a banner loaded from key 3 (now -1) triggers the hide/show cycle when its
                // overlay closes.
                if (mConfigValue.bannerPriority == -1) {
                    AdManager.ins().hideBanner();
                    AdManager.ins().showBanner(adBannerCallBack);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - BannerAd] onAdFailedToLoad: " + adError.getMessage());
                // While a show is pending, a failure goes through AdManager's hide and show, so
                // every adapter is asked again, not just this one, and this one may load again.
                if (isTryShowBanner) {
                    isBannerLoading = false;
                    AdManager.ins().hideBanner();
                    AdManager.ins().showBanner(adBannerCallBack);
                } else {
                    // With no show pending, the adapter walks the keys: 0 fails to 1, 1 fails to
                    // 2, and a failure at 3 drops to 0. A failure at 2 waits 30 s and then picks a
                    // key from the counters.
                    isBannerReady = false;

                    // With fewer than three keys there is no fallback chain and no timed retry;
                    // loading just stops.
                    if(mBannerKeys.length < 3) {
                        isBannerLoading = false;
                        return;
                    } else if (mConfigValue.bannerPriority == 0) {
                        mBannerCountN++;
                        mConfigValue.bannerPriority = 1;
                        isBannerLoading = false;
                        loadBannerAds();
                    } else if (mConfigValue.bannerPriority == 1) {
                        mBannerCountM++;
                        mConfigValue.bannerPriority = 2;
                        isBannerLoading = false;
                        loadBannerAds();
                    } else if (mConfigValue.bannerPriority == 3) {
                        mConfigValue.bannerPriority = 0;
                        isBannerLoading = false;
                        loadBannerAds();
                    } else {
                        // Example with N=M=1: key 0 fails (N=2), key 1 fails (M=2), key 2 fails,
                        // and after 30 s N=2 is a power of two, so key 0 loads. After the next
                        // pass N=3 and M=3, so neither is a power of two and key 2 is tried again
                        // with both at 4.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // The timer runs this one task, then its thread ends.
                                timer.cancel();
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // `(n & n-1) == 0` holds for 1, 2, 4, 8 and so on.
                                        if((mBannerCountN & mBannerCountN - 1) == 0) {
                                            mConfigValue.bannerPriority = 0;
                                        } else if((mBannerCountM & mBannerCountM - 1) == 0) {
                                            mBannerCountN++;
                                            mConfigValue.bannerPriority = 1;
                                        } else {
                                            mBannerCountN++;
                                            mBannerCountM++;
                                            mConfigValue.bannerPriority = 2;
                                        }

                                        // `isBannerLoading` is cleared only after the wait. Until
                                        // then, every other call to `loadBannerAds` returns at its
                                        // guard.
                                        isBannerLoading = false;
                                        loadBannerAds();
                                    }
                                });
                            }
                        }, 30000);
                    }
                }
            }

            @Override
            public void onAdImpression() {
                if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - BannerAd] onAdImpression");
                // An impression, not a load, marks the banner as shown in `AdManager`.
                AdManager.ins().bannerShowed = true;
                if (adBannerCallBack != null) {
                    adBannerCallBack.onStart(new JSONObject());
                }
            }

            @Override
            public void onAdLoaded() {
                if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - BannerAd] onAdLoaded bannerPriority: " + mConfigValue.bannerPriority);
                // A success resets both counters to 1 and leaves the index on the key that worked,
                // so the next load reuses it unless something resets the index.
                isBannerReady = true;
                isBannerLoading = false;
                mBannerCountM = 1;
                mBannerCountN = 1;

                // Key 3 is changed to -1 after success. This is what `onAdClosed` and test mode
                // look for, and the next load clamps it to 0.
                if(mConfigValue.bannerPriority == 3) {
                    mConfigValue.bannerPriority = -1;
                }

                // This completes a show that was requested before the view finished loading.
                if (isTryShowBanner) {
                    showBanner(adBannerCallBack);
                }
            }

            @Override
            public void onAdOpened() {
                if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - BannerAd] onAdOpened");
            }

            @Override
            public void onAdSwipeGestureClicked() {
                if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - BannerAd] onAdSwipeGestureClicked");
            }
        });

        this.mBannerAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - BannerAd] onPaidEvent: " + adValue.getValueMicros() + " - " + mBannerAd.getResponseInfo().getLoadedAdapterResponseInfo().toString());
                reportRevenue(adValue, mBannerAd.getResponseInfo().getLoadedAdapterResponseInfo(), "Banner", mBannerAd.getAdUnitId());
            }
        });

        // The view stays hidden until `showBanner` attaches it and makes it visible.
        this.mBannerAd.setVisibility(View.GONE);
        this.isBannerReady = false;
        this.isBannerLoading = true;

        // Key 3 gets a request with the "collapsible" extra set to "bottom". The fully qualified
        // adapter class is needed because this class has the same simple name.
        if (mConfigValue.bannerPriority == 3) {
            Bundle extras = new Bundle();
            extras.putString("collapsible", "bottom");
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter.class, extras)
                    .build();
            this.mBannerAd.loadAd(adRequest);
        } else {
            this.mBannerAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Loads an interstitial for the current key. Besides the banner guards, it also refuses to
     * load in detected test mode when debug logging is off.
     */
    @Override
    public void loadInterAds() {
        if (!this.isInit ||  !mConfigValue.interEnable || this.isInterLoading || this.isRemoveAds || (this.isTestMode && !this.isDebug)) return;

        // Same key rebuild as the banner: a saved key from `onConfigChange` overrides
        // `mConfigValue`, then the string is split on '|'.
        if (this.mInterKeys == null || this.mInterKeys.length == 0) {
            String saveInter = MOMUtil.loadDataforKey(mActivity, AD_INTER_KEY);
            if(!TextUtils.isEmpty(saveInter)) {
                mConfigValue.interKey = saveInter;
            }
            if(!TextUtils.isEmpty(mConfigValue.interKey)) {
                if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ")] loadSet interKey: " + mConfigValue.interKey);
                mInterKeys = mConfigValue.interKey.split("\\|");
            }
        }
        if (this.mInterKeys == null || this.mInterKeys.length == 0) return;

        // Same first-load rule as the banner: container 1 with more than three keys starts at key
        // 3.
        if(mConfigValue.firstInterEnable && !hasFirstInit && containerID == 1 && mInterKeys.length > 3) {
            mConfigValue.interPriority = 3;
        }

        if(mConfigValue.interPriority < 0 || mConfigValue.interPriority >= this.mInterKeys.length) {
            mConfigValue.interPriority = 0;
        }

        if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ")] loadInterAds interPriority: " + mConfigValue.interPriority + " mInterCountN: " + this.mInterCountN + " mInterCountM: " + this.mInterCountM);

        // Flags are set before the asynchronous load so repeated calls return at the guard until a
        // callback clears `isInterLoading`.
        this.isInterReady = false;
        this.isInterLoading = true;

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(mActivity, this.mInterKeys[mConfigValue.interPriority], adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - InterAd] onAdFailedToLoad: " + loadAdError.getMessage());
                        // A failure drops any previously loaded ad, so `showInter` then starts a
                        // load instead of showing.
                        mInterstitialAd = null;
                        isInterReady = false;

                        // With fewer than three keys the retry is handed to `tryLoadInterAds`
                        // instead of the key chain below.
                        if(mInterKeys.length < 3) {
                            isInterLoading = false;
                            tryLoadInterAds();
                        } else if (mConfigValue.interPriority == 0) {
                            mInterCountN++;
                            mConfigValue.interPriority = 1;
                            isInterLoading = false;
                            loadInterAds();
                        } else if (mConfigValue.interPriority == 1) {
                            mInterCountM++;
                            mConfigValue.interPriority = 2;
                            isInterLoading = false;
                            loadInterAds();
                        } else if (mConfigValue.interPriority == 3) {
                            mConfigValue.interPriority = 0;
                            isInterLoading = false;
                            loadInterAds();
                        } else {
                            // The same 30-second wait and power-of-two key choice as the banner,
                            // with the interstitial counters.
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if((mInterCountN & mInterCountN - 1) == 0) {
                                                mConfigValue.interPriority = 0;
                                            } else if((mInterCountM & mInterCountM - 1) == 0) {
                                                mInterCountN++;
                                                mConfigValue.interPriority = 1;
                                            } else {
                                                mInterCountN++;
                                                mInterCountM++;
                                                mConfigValue.interPriority = 2;
                                            }

                                            isInterLoading = false;
                                            loadInterAds();
                                        }
                                    });
                                }
                            }, 30000);
                        }
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - InterAd] onAdLoaded interPriority: " + mConfigValue.interPriority);
                        mInterstitialAd = interstitialAd;
                        isInterReady = true;
                        isInterLoading = false;
                        // Success resets the counters and, for key 3, sets priority to -1. The
                        // next load clamps that back to key 0.
                        mInterCountM = 1;
                        mInterCountN = 1;

                        if(mConfigValue.interPriority == 3) {
                            mConfigValue.interPriority = -1;
                        }

                        // Runs after the ad and flags are stored, so `finishTryLoadInterAds` sees
                        // an interstitial that is ready.
                        finishTryLoadInterAds();
                    }
                });
    }

    /**
     * Loads a rewarded ad for the current key. Unlike banner and interstitial, it does not check
     * `isRemoveAds`. Its first-load rule applies to both containers and does not check
     * `firstInterEnable`.
     */
    @Override
    public void loadRewardAds() {
        if (!this.isInit ||  !mConfigValue.videoEnable || this.isVideoLoading) return;

        if (this.mVideoKeys == null || this.mVideoKeys.length == 0) {
            String saveVideo = MOMUtil.loadDataforKey(mActivity, AD_VIDEO_KEY);
            if(!TextUtils.isEmpty(saveVideo)) {
                mConfigValue.videoKey = saveVideo;
            }
            if(!TextUtils.isEmpty(mConfigValue.videoKey)) {
                if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ")] loadSet videoKey: " + mConfigValue.videoKey);
                mVideoKeys = mConfigValue.videoKey.split("\\|");
            }
        }
        if (this.mVideoKeys == null || this.mVideoKeys.length == 0) return;

        // Any container with more than three video keys starts at key 3 before first init, not
        // just container 1.
        if(!hasFirstInit && this.mVideoKeys.length > 3) {
            mConfigValue.videoPriority = 3;
        }

        if(mConfigValue.videoPriority < 0 || mConfigValue.videoPriority >= this.mVideoKeys.length) {
            mConfigValue.videoPriority = 0;
        }

        if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ")] loadRewardAds videoPriority: " + mConfigValue.videoPriority + " mVideoCountN: " + this.mVideoCountN + " mVideoCountM: " + this.mVideoCountM);

        this.isVideoReady = false;
        this.isVideoLoading = true;

        AdRequest adRequest = new AdRequest.Builder().build();
        // Failure handling matches the banner chain of 0 to 1, 1 to 2, 3 to 0, then a 30-second
        // counter-based retry after a failure at key 2.
        RewardedAd.load(mActivity, this.mVideoKeys[mConfigValue.videoPriority], adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - VideoAd] onAdFailedToLoad: " + loadAdError.getMessage());
                mRewardVideoAd = null;
                isVideoReady = false;

                // With fewer than three keys loading just stops. A later `isVideoReady` or
                // `showVideo` call starts it again.
                if(mVideoKeys.length < 3) {
                    isVideoLoading = false;
                } else if (mConfigValue.videoPriority == 0) {
                    mVideoCountN++;
                    mConfigValue.videoPriority = 1;
                    isVideoLoading = false;
                    loadRewardAds();
                } else if (mConfigValue.videoPriority == 1) {
                    mVideoCountM++;
                    mConfigValue.videoPriority = 2;
                    isVideoLoading = false;
                    loadRewardAds();
                } else if (mConfigValue.videoPriority == 3) {
                    mConfigValue.videoPriority = 0;
                    isVideoLoading = false;
                    loadRewardAds();
                } else {
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if((mVideoCountN & mVideoCountN - 1) == 0) {
                                        mConfigValue.videoPriority = 0;
                                    } else if((mVideoCountM & mVideoCountM - 1) == 0) {
                                        mVideoCountN++;
                                        mConfigValue.videoPriority = 1;
                                    } else {
                                        mVideoCountN++;
                                        mVideoCountM++;
                                        mConfigValue.videoPriority = 2;
                                    }

                                    isVideoLoading = false;
                                    loadRewardAds();
                                }
                            });
                        }
                    }, 30000);
                }
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - VideoAd] onAdLoaded videoPriority: " + mConfigValue.videoPriority);
                mRewardVideoAd = rewardedAd;
                isVideoReady = true;
                isVideoLoading = false;
                mVideoCountM = 1;
                mVideoCountN = 1;

                // Key 3 becomes -1 after success, and the next load clamps it to 0.
                if(mConfigValue.videoPriority == 3) {
                    mConfigValue.videoPriority = -1;
                }
            }
        });
    }

    /**
     * Loads an app-open ad and shows it as soon as it arrives, within a time window that starts at
     * `mSplashLoadTime`. Callers always end with `onFinish` when splash is skipped, times out or
     * runs out of keys.
     */
    @Override
    public void loadSplashAds() {
        // When ads are removed or splash is disabled the caller gets `onFinish(null)`. A load
        // already running, or a splash already shown, returns without any callback.
        if (!this.isInit || !AdManager.ins().splashEnable() || this.isSplashLoading || this.isRemoveAds || AdManager.ins().splashShowed) {
            if((this.isRemoveAds || !AdManager.ins().splashEnable()) && adSplashCallBack != null) {
                adSplashCallBack.onFinish(null);
            }
            return;
        }

        if (this.mSplashKeys == null || this.mSplashKeys.length == 0) {
            String saveSplash = MOMUtil.loadDataforKey(mActivity, AD_SPLASH_KEY);
            if(!TextUtils.isEmpty(saveSplash)) {
                mConfigValue.splashKey = saveSplash;
            }
            if(!TextUtils.isEmpty(mConfigValue.splashKey)) {
                if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ")] loadSet splashKey: " + mConfigValue.splashKey);
                mSplashKeys = mConfigValue.splashKey.split("\\|");
            }
        }

        // All splash loading must happen within SPLASH_TIMEOUT ms of mSplashLoadTime. After that the
        // caller gets onFinish(null) instead.
        if(this.mSplashKeys != null && this.mSplashKeys.length != 0 && System.currentTimeMillis() - mSplashLoadTime <= AdConfig.SPLASH_TIMEOUT) {
            // Before first init only container 1 with more than three keys loads a splash, from
            // key 3; every other case finishes at once with null.
            if(!hasFirstInit) {
                if(containerID == 1 && mSplashKeys.length > 3) {
                    mConfigValue.splashPriority = 3;
                } else {
                    if(adSplashCallBack != null) {
                        adSplashCallBack.onFinish(null);
                    }
                    return;
                }
            }

            if(mConfigValue.splashPriority < 0 || mConfigValue.splashPriority >= this.mSplashKeys.length) {
                mConfigValue.splashPriority = 0;
            }

            if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ")] loadSplashAds splashPriority: " + mConfigValue.splashPriority);

            // Both flags are set before the asynchronous load, so a second call returns at the
            // guard while this one is pending.
            this.isSplashReady = false;
            this.isSplashLoading = true;

            AdRequest adRequest = new AdRequest.Builder().build();
            AppOpenAd.load(mActivity, this.mSplashKeys[mConfigValue.splashPriority], adRequest, new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - SplashAd] onAdFailedToLoad: " + loadAdError.getMessage());
                    // Loading is cleared first because the retries below call back into
                    // `loadSplashAds`, which would otherwise return at its guard.
                    isSplashLoading = false;
                    isSplashReady = false;

                    // Retries only within the 8 s window and only from keys 0 and 1. A failure at
                    // key 2 or 3 ends the splash, as a timeout does.
                    if (System.currentTimeMillis() - mSplashLoadTime > AdConfig.SPLASH_TIMEOUT) {
                        if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - SplashAd] onTimeOut");
                        if(adSplashCallBack != null) {
                            // Timeout and running out of keys report `onFinish` with an empty
                            // object, while the skip paths above pass null.
                            adSplashCallBack.onFinish(new JSONObject());
                        }
                    } else {
                        if (mConfigValue.splashPriority == 0) {
                            mConfigValue.splashPriority = 1;
                            loadSplashAds();
                        } else if (mConfigValue.splashPriority == 1) {
                            mConfigValue.splashPriority = 2;
                            loadSplashAds();
                        } else if (adSplashCallBack != null) {
                            adSplashCallBack.onFinish(new JSONObject());
                        }
                    }
                }

                @Override
                public void onAdLoaded(@NonNull AppOpenAd ad) {
                    if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - SplashAd] onAdLoaded splashPriority: " + mConfigValue.splashPriority);
                    mSplashAd = ad;
                    isSplashLoading = false;
                    isSplashReady = true;

                    // `AdManager.splashShowed` is shared, so whichever load finishes first inside
                    // the window shows its splash. It sets the flag before showing, and any later
                    // load result is ignored.
                    if (!AdManager.ins().splashShowed) {
                        if (System.currentTimeMillis() - mSplashLoadTime > AdConfig.SPLASH_TIMEOUT) {
                            if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - SplashAd] onTimeOut");
                            if(adSplashCallBack != null) {
                                adSplashCallBack.onFinish(new JSONObject());
                            }
                        } else {
                            AdManager.ins().splashShowed = true;
                            showSplash(adSplashCallBack);
                        }
                    }
                }
            });
        } else {
            // Reached with no splash keys or after the window has passed. The timeout is logged
            // only in the second case, but the caller gets `onFinish(null)` either way.
            if (isDebug && System.currentTimeMillis() - mSplashLoadTime > AdConfig.SPLASH_TIMEOUT) Log.i("AdManager", "[" + TAG + "(" + containerID + ") - SplashAd] onTimeOut");
            if(adSplashCallBack != null) {
                adSplashCallBack.onFinish(null);
            }
        }

    }

    /**
     * Turns an ad value into a JSON record and sends it as the "st_iaa_revenue" event, with the
     * JSON as a string under "iaa". Micros are divided by 1,000,000 as a float, for example 12500
     * micros gives 0.0125. A null `adValue` sends nothing.
     */
    private void reportRevenue(AdValue adValue,AdapterResponseInfo adapterResponseInfo, String adType, String adUnitId) {
        if(adValue != null) {
            try {
                JSONObject data = new JSONObject();
                data.put("revenue", adValue.getValueMicros() / 1000000f);
                data.put("currency", adValue.getCurrencyCode());
                data.put("sdk", "AdMob");
                data.put("sdk_app_id", mConfigValue.appId);
                // A null `adapterResponseInfo` throws here. The `catch` below prints the stack
                // trace, and no event is sent.
                data.put("ad_network", adapterResponseInfo.getAdSourceName());
                data.put("ad_type", adType);
                data.put("ad_unit_name", adapterResponseInfo.getAdSourceInstanceName());
                data.put("ad_unit_id", adUnitId);
                HashMap<String,Object> map = new HashMap<>();
                map.put("iaa",data.toString());
                AnalyticsManager.ins().reportEvent("st_iaa_revenue",map);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Reads the manifest meta-data "admob.ad.update", which defaults to 1. Only the value 1 goes
     * on to register the config callback. If the package lookup fails, the exception is printed
     * and the callback is still registered.
     */
    private void onConfigChange() {
        try {
            ApplicationInfo applicationInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            int updateFlag = applicationInfo.metaData.getInt("admob.ad.update", 1);

            boolean isUpdate = updateFlag == 1;
            if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ")] onConfigChange isUpdate: " + isUpdate);
            if(!isUpdate) return;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // On each config result, every non-empty remote key replaces the saved key, the
        // `mConfigValue` key and the split array at once. A current priority that no longer fits
        // the new array is clamped to 0 by the next load.
        ConfigManager.ins().addCallBack(new ConfigManager.ConfigCallBack() {
            @Override
            public void onComplete(JSONObject dataList) {
                String bannerKey = ConfigManager.ins().getConfig("admob_android_banner_id");
                if(!TextUtils.isEmpty(bannerKey)) {
                    // A value with '~' holds two variants: the second is used when
                    // `checkPreinstallApp` is true, otherwise the first. For example "a|b~c|d"
                    // gives "c|d" for a preinstalled app and "a|b" otherwise.
                    String[] bannerArray = bannerKey.split("~");
                    if (bannerArray.length > 1) {
                        if (MOMUtil.checkPreinstallApp(mActivity.getPackageName())) {
                            bannerKey = bannerArray[1];
                        } else {
                            bannerKey = bannerArray[0];
                        }
                    }
                    MOMUtil.saveDataforKey(mActivity, AD_BANNER_KEY, bannerKey);
                    mConfigValue.bannerKey = bannerKey;
                    if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ")] onConfigChange bannerKey: " + mConfigValue.bannerKey);
                    mBannerKeys = mConfigValue.bannerKey.split("\\|");
                }

                String interKey = ConfigManager.ins().getConfig("admob_android_inter_id");
                if(!TextUtils.isEmpty(interKey)) {
                    String[] interArray = interKey.split("~");
                    if (interArray.length > 1) {
                        if (MOMUtil.checkPreinstallApp(mActivity.getPackageName())) {
                            interKey = interArray[1];
                        } else {
                            interKey = interArray[0];
                        }
                    }
                    MOMUtil.saveDataforKey(mActivity, AD_INTER_KEY, interKey);
                    mConfigValue.interKey = interKey;
                    if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ")] onConfigChange interKey: " + mConfigValue.interKey);
                    mInterKeys = mConfigValue.interKey.split("\\|");
                }

                String videoKey = ConfigManager.ins().getConfig("admob_android_reward_id");
                if(!TextUtils.isEmpty(videoKey)) {
                    String[] videoArray = videoKey.split("~");
                    if (videoArray.length > 1) {
                        if (MOMUtil.checkPreinstallApp(mActivity.getPackageName())) {
                            videoKey = videoArray[1];
                        } else {
                            videoKey = videoArray[0];
                        }
                    }
                    MOMUtil.saveDataforKey(mActivity, AD_VIDEO_KEY, videoKey);
                    mConfigValue.videoKey = videoKey;
                    if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ")] onConfigChange videoKey: " + mConfigValue.videoKey);
                    mVideoKeys = mConfigValue.videoKey.split("\\|");
                }

                String splashKey = ConfigManager.ins().getConfig("admob_android_splash_id");
                if(!TextUtils.isEmpty(splashKey)) {
                    String[] splashArray = splashKey.split("~");
                    if (splashArray.length > 1) {
                        if (MOMUtil.checkPreinstallApp(mActivity.getPackageName())) {
                            splashKey = splashArray[1];
                        } else {
                            splashKey = splashArray[0];
                        }
                    }
                    MOMUtil.saveDataforKey(mActivity, AD_SPLASH_KEY, splashKey);
                    mConfigValue.splashKey = splashKey;
                    if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ")] onConfigChange splashKey: " + mConfigValue.splashKey);
                    mSplashKeys = mConfigValue.splashKey.split("\\|");
                }

            }

            // A failed config fetch changes nothing, so loads keep using the saved or initial
            // keys.
            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Registers lifecycle callbacks on the `Application`, so they see every activity, not just
     * `mActivity`. Each instance registers its own callbacks and scans once.
     */
    private void onCheckTest() {
        mActivity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // The first resumed activity whose `toString` contains "adactivity" in any case is
                // scanned. `hasCheckMode` stops any later scans, even when the result is false.
                if(!hasCheckMode) {
                    if(activity.toString().toLowerCase().contains("AdActivity".toLowerCase())) {
                        hasCheckMode = true;
                        // The whole window is searched from the root of the decor view for either
                        // marker text, case-insensitively.
                        isTestMode = containsTextInView(activity.getWindow().getDecorView().getRootView(), "Test", "测试");
                        if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ")] onCheckTest isTestMode: " + isTestMode);
                    }
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });
    }

    /**
     * Depth-first search that returns true at the first `TextView` whose text contains either
     * string, ignoring case. Views of other types, and empty groups, count as not found. Any
     * exception during the walk is printed and treated as not found.
     */
    private boolean containsTextInView(View view, String text, String textChinese) {
        try {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View childView = viewGroup.getChildAt(i);
                    // A match in any child ends the search at once, so later siblings are never
                    // visited.
                    if (containsTextInView(childView, text, textChinese)) {
                        return true; // 如果在子View中找到了文本，直接返回true
                    }
                }
            } else if (view instanceof TextView) {
                TextView textView = (TextView) view;
                String viewText = textView.getText().toString();
                if (viewText.toLowerCase().contains(text.toLowerCase()) || viewText.toLowerCase().contains(textChinese.toLowerCase())) {
                    return true; // 如果找到了文本，直接返回true
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false; // 如果没有找到文本，返回false
    }

    /**
     * The name is taken from `TAG`, which also prefixes every log line this class writes.
     */
    @Override
    public String adName() {
        return TAG;
    }
}
