/*
 * Connects the ironSource mediation SDK to the app's AdManager for interstitial, rewarded video
 * and banner ads, and reports each impression's revenue to AnalyticsManager. A static block
 * creates one instance and registers it when the class loads. initAd must then run with a
 * non-empty app id, because the shown code sets isInit only there and every load method returns
 * early until it is set. SDK listener callbacks update the ready and loading flags inherited from
 * AdBaseAdapter, and forward start, click and finish events to the AdCallBack that the matching
 * show method stored. The banner state in mBannerAd, mBannerSize and mDisplayMetrics is shared by
 * loadBannerAds, showBanner and hideBanner, and a banner that loads while a show is pending is
 * attached from the load listener.
 */
package com.dorrimex.ad.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrimex.MOMUtil;
import com.dorrimex.ad.AdManager;
import com.dorrimex.analytics.AnalyticsManager;
import com.google.android.gms.ads.AdSize;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashMap;

import org.json.JSONObject;

public class IronSourceAdapter extends AdBaseAdapter{
    private static final String TAG = "IronSource";

    /**
     * Current SDK banner view, null until the first banner load. Each loadBannerAds call destroys
     * the previous view and replaces it.
     */
    private IronSourceBannerLayout mBannerAd;
    /**
     * Anchored adaptive size computed from the screen width in dp. showBanner later scales its
     * height to pixels.
     */
    private AdSize mBannerSize;
    /**
     * Screen metrics captured at the last banner load, used for the dp-to-pixel conversion in
     * showBanner.
     */
    private DisplayMetrics mDisplayMetrics;

    static {
        // Creating and registering the instance happens during class initialisation, so the class
        // must be loaded for AdManager to know about this adapter.
        AdManager.ins().addAdapter(new IronSourceAdapter());
    }

    @Override
    public void initAd(Activity activity) {
        // Called before the checks below, which read isDebug, mConfigValue and mActivity.
        super.initAd(activity);

        if (isDebug) {
            Log.i("AdManager", "[" + TAG + "] " + "Init Ad - " + mConfigValue.toString());
            // In debug mode, SDK adapter logging is turned on and the integration check runs
            // against this activity.
            IronSource.setAdaptersDebug(true);
            IntegrationHelper.validateIntegration(activity);
        }

        // Without an app id no listener is set, the SDK is not initialised and isInit is left as
        // it was, so later load calls return immediately.
        if (mConfigValue.appId != null && !mConfigValue.appId.isEmpty()) {
            // Consent is granted unconditionally before the SDK is initialised.
            IronSource.setConsent(true);

            // This listener drives the isInterReady and isInterLoading pair that loadInterAds
            // sets, and reports to whatever callback showInter last stored.
            IronSource.setInterstitialListener(new InterstitialListener() {
                /**
                 * Invoked when Interstitial Ad is ready to be shown after load function was called.
                 */
                @Override
                public void onInterstitialAdReady() {
                    if (isDebug)  {
                        Log.i("AdManager", "[" + TAG + " - InterAd" + "] " +"onInterstitialAdReady");
                    }
                    isInterReady = true;
                    // The loading flag is cleared so a later loadInterAds is not blocked, and then
                    // the base class's finishTryLoadInterAds is called.
                    isInterLoading = false;
                    finishTryLoadInterAds();
                }

                /**
                 * Invoked when the Interstitial failed to load.
                 *
                 * @param error report the reason for the failure.
                 */
                @Override
                public void onInterstitialAdLoadFailed(IronSourceError error) {
                    if (isDebug)  {
                        Log.i("AdManager", "[" + TAG + " - InterAd" + "] " +"onInterstitialAdLoadFailed Code:" + error.getErrorCode() + " Msg:" + error.getErrorMessage());
                    }
                    isInterReady = false;
                    // Both flags are cleared before tryLoadInterAds, so a retry that reaches
                    // loadInterAds is not stopped by its isInterLoading guard.
                    isInterLoading = false;
                    tryLoadInterAds();
                }

                /**
                 * Invoked when Interstitial Ad was opened.
                 */
                @Override
                public void onInterstitialAdOpened() {
                    if (isDebug)  {
                        Log.i("AdManager", "[" + TAG + " - InterAd" + "] " +"onInterstitialAdOpened");
                    }

                }

                /**
                 * Invoked when the interstitial ad closed and the user goes back to the activity.
                 * The callback is finished and the next interstitial is loaded.
                 */
                @Override
                public void onInterstitialAdClosed() {
                    if (isDebug)  {
                        Log.i("AdManager", "[" + TAG + " - InterAd" + "] " +"onInterstitialAdClosed");
                    }
                    // The callback gets onFinish once and is dropped. A new interstitial is then
                    // requested, which loadInterAds skips if ads are removed or a load is already
                    // running.
                    if(adInterCallBack != null){
                        adInterCallBack.onFinish(new JSONObject());
                        adInterCallBack = null;
                    }
                    loadInterAds();
                }

                /**
                 * Invoked when the interstitial ad was shown.
                 */
                @Override
                public void onInterstitialAdShowSucceeded() {
                    if (isDebug)  {
                        Log.i("AdManager", "[" + TAG + " - InterAd" + "] " +"onInterstitialAdShowSucceeded");
                    }
                    // onStart fires only after the SDK confirms the show, not when showInter is
                    // called.
                    if (adInterCallBack != null) {
                        adInterCallBack.onStart(new JSONObject());
                    }
                }

                /**
                 * Invoked when the ad failed to show.
                 *
                 * @param error - An object which represents the reason of showInterstitial failure.
                 */
                @Override
                public void onInterstitialAdShowFailed(IronSourceError error) {
                    if (isDebug)  {
                        Log.i("AdManager", "[" + TAG + " - InterAd" + "] " +"onInterstitialAdShowFailed : " + error.getErrorMessage());
                    }
                    if (adInterCallBack != null) {
                        // A null payload to onStart signals the failed show. The callback stays
                        // stored afterwards.
                        adInterCallBack.onStart(null);
                    }
                }

                /**
                 * Invoked when end user clicked on the interstitial ad.
                 */
                @Override
                public void onInterstitialAdClicked() {
                    if (isDebug)  {
                        Log.i("AdManager", "[" + TAG + " - InterAd" + "] " +"onInterstitialAdClicked");
                    }
                    if (adInterCallBack != null) {
                        adInterCallBack.onClick(new JSONObject());
                    }
                }

            });
            IronSource.setRewardedVideoListener(new RewardedVideoListener() {
                /**
                 * Invoked when the RewardedVideo ad view is about to be presented to the user.
                 */
                @Override
                public void onRewardedVideoAdOpened() {
                    if (isDebug)  {
                        Log.i("AdManager", "[" + TAG + " - VideoAd" + "] " +"onRewardedVideoAdOpened");
                    }
                    // Reset on open so that the close report reflects only this viewing.
                    // onRewardedVideoAdRewarded is the only shown place that sets it true.
                    isVideoPlayFinish = false;
                }

                /**
                 * Invoked when the RewardedVideo ad view has been closed.
                 * Reports whether the video was completed, then checks availability again.
                 */
                @Override
                public void onRewardedVideoAdClosed() {
                    if (isDebug)  {
                        Log.i("AdManager", "[" + TAG + " - VideoAd" + "] " +"onRewardedVideoAdClosed");
                    }
                    if (adVideoCallBack != null) {
                        // Status is true only if the reward callback arrived between open and
                        // close. For example, a video closed before the reward yields {"Status":
                        // false}.
                        JSONObject adResult = new JSONObject();
                        try {
                            adResult.put("Status", isVideoPlayFinish);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        adVideoCallBack.onFinish(adResult);
                        adVideoCallBack = null;
                    }
                    // loadRewardAds here only re-reads availability from the SDK. It does not
                    // request an ad itself.
                    loadRewardAds();

                }

                /**
                 * Invoked when there is a change in the ad availability status.
                 *
                 * @param available - true when rewarded videos are available, false otherwise.
                 */
                @Override
                public void onRewardedVideoAvailabilityChanged(boolean available) {
                    if (isDebug)  {
                        Log.i("AdManager", "[" + TAG + " - VideoAd" + "] " +"onRewardedVideoAvailabilityChanged : " + available);
                    }
                    // The SDK pushes availability here, while isVideoReady() and loadRewardAds
                    // poll it. Both paths write the same flag.
                    isVideoReady = available;
                    isVideoLoading = false;

                }

                /**
                 * Invoked when the video ad starts playing.
                 */
                @Override
                public void onRewardedVideoAdStarted() {
                    if (isDebug)  {
                        Log.i("AdManager", "[" + TAG + " - VideoAd" + "] " +"onRewardedVideoAdStarted");
                    }
                }

                /**
                 * Invoked when the video ad finish playing.
                 */
                @Override
                public void onRewardedVideoAdEnded() {
                    if (isDebug)  {
                        Log.i("AdManager", "[" + TAG + " - VideoAd" + "] " +"onRewardedVideoAdEnded");
                    }
                }

                /**
                 * Invoked when the user completed the video and should be rewarded.
                 *
                 * @param placement - the Placement the user completed a video from.
                 */
                @Override
                public void onRewardedVideoAdRewarded(Placement placement) {
                    if (isDebug)  {
                        Log.i("AdManager", "[" + TAG + " - VideoAd" + "] " +"onRewardedVideoAdRewarded : " + placement);
                    }
                    // The reward marks the viewing as complete for the close report. The rewarded
                    // callback's onStart fires at this point rather than when the video opens.
                    isVideoPlayFinish = true;
                    if (adVideoCallBack != null) {
                        adVideoCallBack.onStart(new JSONObject());
                    }
                }

                /**
                 * Invoked when RewardedVideo call to show a rewarded video has failed
                 * IronSourceError contains the reason for the failure.
                 */
                @Override
                public void onRewardedVideoAdShowFailed(IronSourceError error) {
                    if (isDebug)  {
                        Log.i("AdManager", "[" + TAG + " - VideoAd" + "] " +"onRewardedVideoAdShowFailed : " + error.getErrorMessage());
                    }
                    // A null payload to onStart reports the failed show, and the callback is
                    // released so a later video does not report to it.
                    if (adVideoCallBack != null) {
                        adVideoCallBack.onStart(null);
                        adVideoCallBack = null;
                    }

                }

                /**
                 * Invoked when the video ad was clicked.
                 *
                 * @param placement - the Placement the user clicked .
                 */
                @Override
                public void onRewardedVideoAdClicked(Placement placement) {
                    if (isDebug)  {
                        Log.i("AdManager", "[" + TAG + " - VideoAd" + "] " +"onRewardedVideoAdClicked : " + placement);
                    }
                    if (adVideoCallBack != null) {
                        adVideoCallBack.onClick(new JSONObject());
                    }
                }

            });
            // Revenue reporting does not depend on the show callbacks. Each impression the SDK
            // reports to this listener becomes one st_iaa_revenue analytics event.
            IronSource.addImpressionDataListener(new ImpressionDataListener() {
                @Override
                public void onImpressionSuccess(ImpressionData impressionData) {
                    if(impressionData != null) {
                        try {

                            JSONObject jsonIAARevenue = new JSONObject();
                            jsonIAARevenue.put("revenue", impressionData.getRevenue());
                            // Currency is a fixed value here, not read from the impression.
                            jsonIAARevenue.put("currency", "USD");
                            jsonIAARevenue.put("sdk", "ironSource");
                            jsonIAARevenue.put("ad_network", impressionData.getAdNetwork());
                            jsonIAARevenue.put("ad_type", impressionData.getAdUnit());
                            jsonIAARevenue.put("ad_unit_name", impressionData.getInstanceName());

                            HashMap<String, Object> params = new HashMap<>();
                            // The revenue fields travel as one JSON string under the iaa key, for
                            // example {"iaa": "{\"revenue\":0.01,\"currency\":\"USD\",...}"}.
                            params.put("iaa", jsonIAARevenue.toString());
                            AnalyticsManager.ins().reportEvent("st_iaa_revenue", params);
                        } catch (Exception e) {
                            // Any exception while building the event is only printed, so no event
                            // is sent for that impression.
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Initialises all three ad units with the configured app id. isInit is set as soon as
            // this call returns, not from an SDK completion callback.
            IronSource.init(mActivity, mConfigValue.appId, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.BANNER);

            isInit = true;
        }
    }

    @Override
    public void showBanner(AdManager.AdCallBack callBack) {
        if(isDebug)  {
            Log.i("AdManager", "[" + TAG + "] " +"showBanner");
        }

        // The show intent and the callback are recorded first. That way, if no banner exists yet,
        // onBannerAdLoaded can finish the show once the load completes.
        isTryShowBanner = true;
        adBannerCallBack = callBack;
        if (mBannerAd != null) {
            // Detached first, because adding a view that already has a parent throws
            // IllegalStateException on Android.
            MOMUtil.removeSelfFromParent(mBannerAd);
            // Converts the adaptive height from dp to pixels. For example, 50 dp at density
            // 3.0 gives 150 px. mBannerSize and mDisplayMetrics are set together in loadBannerAds
            // whenever mBannerAd is non-null.
            int height = (int)(mBannerSize.getHeight() * mDisplayMetrics.density);

            FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
            // The banner spans the full width and sits at the bottom centre, on top of the
            // existing activity content.
            mLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            mActivity.addContentView(mBannerAd, mLayoutParams);
            mBannerAd.setVisibility(View.VISIBLE);
            if(adBannerCallBack != null){
                adBannerCallBack.onStart(new JSONObject());
            }
        } else {
            // With no banner view a load starts instead. loadBannerAds returns early if the SDK is
            // not initialised, a load is running or ads are removed.
            loadBannerAds();
        }
    }

    @Override
    public void hideBanner() {
        if(isDebug)  {
            Log.i("AdManager", "[" + TAG + "] " +"hideBanner");
        }

        // Cleared even when nothing is visible, so a banner load that finishes later does not show
        // itself.
        isTryShowBanner = false;
        // Only a visible banner is hidden. The callback gets onFinish once, and a fresh load then
        // destroys this hidden view and replaces it.
        if(mBannerAd != null && mBannerAd.getVisibility() == View.VISIBLE) {
            MOMUtil.removeSelfFromParent(mBannerAd);
            mBannerAd.setVisibility(View.GONE);
            if(adBannerCallBack != null){
                adBannerCallBack.onFinish(new JSONObject());
                adBannerCallBack = null;
            }
            loadBannerAds();
        }
    }

    @Override
    public void showInter(AdManager.AdCallBack callBack) {
        if(isDebug)  {
            Log.i("AdManager", "[" + TAG + "] " +"showInter");
        }

        // The callback is stored even when nothing is ready. In that case only a load starts and
        // this call shows nothing.
        adInterCallBack = callBack;
        if(IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        } else {
            loadInterAds();
        }
    }

    @Override
    public boolean isVideoReady() {
        // Polls the SDK instead of relying on the cached flag, and writes the result back.
        isVideoReady = IronSource.isRewardedVideoAvailable();
        if (isDebug) {
            Log.i("AdManager", "[" + TAG + "] " + "isVideoReady:" + isVideoReady);
        }
        // When no video is available and no load is marked as running, loadRewardAds refreshes the
        // flag again.
        if (!isVideoReady && !isVideoLoading) {
            loadRewardAds();
        }
        return isVideoReady;
    }

    @Override
    public void showVideo(AdManager.AdCallBack callBack) {
        if(isDebug)  {
            Log.i("AdManager", "[" + TAG + "] " +"showVideo");
        }
        // As with interstitials, the callback is kept when no video is available, and only an
        // availability refresh happens.
        adVideoCallBack = callBack;
        if(IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo();
        } else {
            loadRewardAds();
        }
    }

    @Override
    public void onResume() {
        if(isDebug)  {
            Log.i("AdManager", "[" + TAG + "] " +"onResume");
        }
        // Lifecycle events are forwarded to the SDK with the activity stored at init.
        IronSource.onResume(mActivity);
    }

    @Override
    public void onPause() {
        if(isDebug)  {
            Log.i("AdManager", "[" + TAG + "] " +"onPause");
        }
        IronSource.onPause(mActivity);
    }

    @Override
    public void onDestroy() {
        if(isDebug)  {
            Log.i("AdManager", "[" + TAG + "] " +"onDestroy");
        }
        if (mBannerAd != null) {
            // Only the banner is released here. mBannerAd still holds its reference afterwards.
            IronSource.destroyBanner(mBannerAd);
        }
    }

    @Override
    public void loadBannerAds() {
        // Skipped before init, while a banner load is running, or when ads are removed.
        if(!isInit || isBannerLoading || isRemoveAds) {
            return;
        }

        if(isDebug)  {
            Log.i("AdManager", "[" + TAG + "] " +"loadBannerAds");
        }

        // Each load builds a new banner view. The previous one is destroyed and dropped before the
        // new size is computed.
        if (mBannerAd != null) {
            IronSource.destroyBanner(mBannerAd);
            mBannerAd = null;
        }
        mDisplayMetrics = new DisplayMetrics();
        // Metrics are read on every load, so the width used follows the current display size and
        // orientation.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

        // Adaptive banner size for the screen width in dp
        mBannerSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                mActivity, (int) (mDisplayMetrics.widthPixels / mDisplayMetrics.density));

        // The Google adaptive size is copied into an ironSource size with the same dp width and
        // height, and marked adaptive.
        ISBannerSize isBannerSize = new ISBannerSize(mBannerSize.getWidth(), mBannerSize.getHeight());
        isBannerSize.setAdaptive(true);
        mBannerAd = IronSource.createBanner(mActivity, isBannerSize);
        // Stays hidden until showBanner attaches it, so a banner loaded for a pending show is shown.
        mBannerAd.setVisibility(View.GONE);
        mBannerAd.setBannerListener(new BannerListener() {
            /**
             * Invoked when Banner Auction Succeed.
             */
            @Override
            public void onBannerAdLoaded() {
                if(isDebug)  {
                    Log.i("AdManager", "[" + TAG + " - BannerAd" + "] " +"onBannerAdLoaded");
                }

                isBannerReady = true;
                isBannerLoading = false;

                // The banner is shown only if a show was requested and it is not already visible.
                // showBanner then attaches this view and reuses the stored callback.
                if (isTryShowBanner && mBannerAd.getVisibility() != View.VISIBLE) {
                    showBanner(adBannerCallBack);
                }
            }

            /**
             * Invoked when Banner Auction Failed (no configured ad sources provided an ad to show)
             * <p>
             * {@link IronSourceError} contains the reason for the failure
             */
            @Override
            public void onBannerAdLoadFailed(IronSourceError error) {
                if(isDebug)  {
                    Log.i("AdManager", "[" + TAG + " - BannerAd" + "] " +"onBannerAdLoadFailed Code:" + error.getErrorCode() + " Msg:" + error.getErrorMessage());
                }
                // Only the flags are reset here. No new load is started from this listener.
                isBannerReady = false;
                isBannerLoading = false;
            }

            /**
             * Invoked when end user clicks on the banner ad
             */
            @Override
            public void onBannerAdClicked() {
                if(isDebug)  {
                    Log.i("AdManager", "[" + TAG + " - BannerAd" + "] " +"onAdClicked");
                }
                if (adBannerCallBack != null) {
                    // Clicks go to the callback stored by the last showBanner, which hideBanner
                    // clears.
                    adBannerCallBack.onClick(new JSONObject());
                }
            }

            /**
             * Notifies the presentation of a full screen content following user click
             */
            @Override
            public void onBannerAdScreenPresented() {
                if(isDebug)  {
                    Log.i("AdManager", "[" + TAG + " - BannerAd" + "] " +"onBannerAdScreenPresented");
                }
            }

            /**
             * Notifies the presented screen has been dismissed
             */
            @Override
            public void onBannerAdScreenDismissed() {
                if(isDebug)  {
                    Log.i("AdManager", "[" + TAG + " - BannerAd" + "] " +"onBannerAdScreenDismissed");
                }
            }

            /**
             * Invoked when the user leaves the app
             */
            @Override
            public void onBannerAdLeftApplication() {
                if(isDebug)  {
                    Log.i("AdManager", "[" + TAG + " - BannerAd" + "] " +"onBannerAdLeftApplication");
                }
            }
        });
        // Flags are set before loadBanner, so a second loadBannerAds during the load returns at
        // the guard.
        isBannerReady = false;
        isBannerLoading = true;
        IronSource.loadBanner(mBannerAd);
    }

    @Override
    public void loadInterAds() {
        if(!isInit || isInterLoading || isRemoveAds) {
            return;
        }
        if(isDebug)  {
            Log.i("AdManager", "[" + TAG + "] " +"loadInterAds");
        }
        // isInterLoading blocks repeat calls until onInterstitialAdReady or
        // onInterstitialAdLoadFailed clears it.
        isInterLoading = true;
        isInterReady = false;
        IronSource.loadInterstitial();
    }

    @Override
    public void loadRewardAds() {
        // Unlike the banner and interstitial loads, this is not blocked by isRemoveAds.
        if(!isInit || isVideoLoading) {
            return;
        }
        if(isDebug)  {
            Log.i("AdManager", "[" + TAG + "] " +"loadRewardAds");
        }
        // Only polls availability. isVideoLoading is left false, so no load is ever tracked as
        // running from here.
        isVideoReady = IronSource.isRewardedVideoAvailable();
        isVideoLoading = false;
    }

    @Override
    public String adName() {
        // The TAG constant also serves as the adapter name.
        return TAG;
    }

    @Override
    public boolean isOut() {
        return true;
    }
}
