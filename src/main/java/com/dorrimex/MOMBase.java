/*
 * Bridges a Unity game to Android services such as config, analytics, ads, sign-in, cloud storage,
 * DRM and notifications. Most public entry methods hop onto the UI thread of
 * UnityPlayer.currentActivity and call a matching do* method. That method calls a manager
 * singleton and answers through doCallback with the caller's numeric callback id, or raises named
 * events through doEvent. Results reach Unity through UnitySendMessage on the Client object,
 * unless setCallback installed a MOMBridge; in that case they are posted to that bridge on its
 * handler. Activity lifecycle hooks forward to the managers, and onCreate sets them all up through
 * doInitBase on the shared instance.
 */
package com.dorrimex;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.dorrimex.ad.AdManager;
import com.dorrimex.analytics.AnalyticsManager;
import com.dorrimex.config.ConfigManager;
import com.dorrimex.drm.DRMManager;
import com.dorrimex.grc.GRCManager;
import com.dorrimex.sns.SNSManager;
import com.dorrimex.storage.StorageManager;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MOMBase {
    /**
     * Shared instance created by ins() and reused for as long as the class stays loaded.
     */
    private static MOM _ins;
    /**
     * Handler bound to the Looper of whichever thread called setCallback; doCallback and doEvent
     * post bridge deliveries to it.
     */
    private Handler mHandler;
    /**
     * Set only by setCallback, which also creates mHandler, so the handler exists whenever the
     * bridge does.
     */
    private MOMBridge mBridge;

    /**
     * Lazily creates the MOM instance on the first call and returns that same object afterwards;
     * MOMApplication and onCreate both reach the managers through it.
     */
    public static MOM ins() {
        if (_ins == null) {
            _ins = new MOM();
        }
        return _ins;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one, such as the main thread, or construction throws; bridge callbacks then run on that
     * thread.
     */
    public void setCallback(MOMBridge callback) {
        mHandler = new Handler();
        mBridge = callback;
    }

    /**
     * Reads the CHANNEL_NAME meta-data entry of the application. A missing meta-data bundle or a
     * missing key raises NullPointerException, which is caught, so the answer falls back to
     * "Base". Non-string values come back through toString, so an integer 3 gives "3".
     */
    public String getChannelName() {
        String channelName = "Base";
        try {
            ApplicationInfo appInfo = UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
            Object  obj = appInfo.metaData.get("CHANNEL_NAME");
            channelName = obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelName;
    }

    /**
     * Starting config sent to Unity by doInit; a fresh empty object on each call, so the keys
     * doInit adds never carry over between calls.
     */
    public JSONObject getConfig() {
        JSONObject result = new JSONObject();
        return result;
    }

    /**
     * Looks in ConfigManager first, then in manifest meta-data. Example: a key absent from
     * ConfigManager but set to 30 in meta-data gives "30", and a key absent from both gives null.
     */
    public String getConfig(String key) {
        String value = ConfigManager.ins().getConfig(key);
        if (TextUtils.isEmpty(value)) {
            // ConfigManager answers "" for a missing key; the answer is then null unless the
            // meta-data has it.
            value = null;
            try {
                ApplicationInfo app = UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
                if (app.metaData.containsKey(key)) {
                    Object metaValue = app.metaData.get(key);
                    value = metaValue.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // IsShowBannerAd ignores both sources and reports whether AdManager currently has a banner
        // shown, as "1" or "0". The match is case-insensitive, so "isshowbannerad" also takes this
        // branch.
        if (key.equalsIgnoreCase("IsShowBannerAd")) {
            boolean show = AdManager.ins().bannerShowed;
            return show ? "1" : "0";
        }
        return value;
    }

    /**
     * Serializes the result once, before any thread hop, so later changes to the JSONObject do not
     * change what is delivered; a null result becomes an empty string.
     */
    protected void doCallback(final int cb, JSONObject result) {
        final String data = result != null ? result.toString() : "";
        // A bridge handed in through setCallback takes the place of UnitySendMessage, on the
        // handler made there.
        if (mBridge != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBridge.onCallback(cb, data);
                }
            });
            return;
        }
        // Unity receives "cb|data" on the OnSendCallback method of the Client object. Example: cb
        // 5 with {"ok":1} sends 5|{"ok":1}, and a null result sends 5| so the callback still fires
        // with empty data.
        UnityPlayer.UnitySendMessage("Client", "OnSendCallback", cb + "|" + data);
    }

    /**
     * Same delivery path as doCallback, but keyed by an event name instead of a numeric id.
     */
    protected void doEvent(final String name, JSONObject params) {
        final String data = params != null ? params.toString() : "";
        if (mBridge != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBridge.onEvent(name, data);
                }
            });
            return;
        }
        // Example: name Ad.Banner with null params sends Ad.Banner| to OnSendEvent;
        // doShowBannerAds sends exactly this when the banner closes.
        UnityPlayer.UnitySendMessage("Client", "OnSendEvent", name + "|" + data);
    }

    /**
     * The entry methods queue their work with runOnUiThread, which runs at once if the caller is
     * already on the UI thread and posts otherwise. The caller can therefore return before the
     * work is done, and the answer arrives later through cb.
     */
    public void init(final int cb) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doInit(cb);
            }
        });
    }

    /**
     * Runs a named command on the UI thread; doRunFunction acts on LoadEnd, which hides the age
     * tip that doInitBase showed.
     */
    public void runFunction(final String funName, final String funData, final int cb) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doRunFunction(funName, funData, cb);
            }
        });
    }

    public void exit() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doExit();
            }
        });
    }

    public void signIn(final String snsName, final int cb) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doSignIn(snsName, cb);
            }
        });
    }

    public void signOut(final int cb) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doSignOut(cb);
            }
        });
    }

    public void getCloudFileMetadata(final String fileName, final int cb) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doGetCloudFileMetadata(fileName, cb);
            }
        });
    }

    public void uploadCloudFile(final String fileName, final String localFilePath, final String param, final int cb) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doUploadCloudFile(fileName, localFilePath, param, cb);
            }
        });
    }

    public void getCloudFileUrl(final String fileName, final int cb) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doGetCloudFileUrl(fileName, cb);
            }
        });
    }

    public void deleteCloudFile(final String fileName, final int cb) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doDeleteCloudFile(fileName, cb);
            }
        });
    }

    /**
     * The purchase entry points go through doPurchases and its siblings, which in this class reply
     * at once with an empty payload.
     */
    public void purchases(final String data, final int cb) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doPurchases(data, cb);
            }
        });
    }

    public void consumable(final String data, final int cb) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doConsumable(data, cb);
            }
        });
    }

    public void queryPurchases(final String data,final int cb) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doQueryPurchases(data, cb);
            }
        });
    }

    public void checkSubscription(final String data, final int cb) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doCheckSubscription(data, cb);
            }
        });
    }

    /**
     * Converts a JSON object string into a HashMap of its top-level keys before reporting; nested
     * objects and arrays stay as JSONObject or JSONArray values. Example:
     * {"level":3,"mode":"hard"} becomes level 3 and mode "hard". Unparsable params print the stack
     * trace, and the event is not reported.
     */
    public void reportEvent(final String name, final String params) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject p = new JSONObject(params);
                    HashMap<String, Object> map = new HashMap<>();
                    Iterator<String> it = p.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        map.put(key, p.get(key));
                    }
                    doReportEvent(name, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void review() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doReview();
            }
        });
    }

    public void updateAdsConfig(final String config) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doUpdateAdsConfig(config);
            }
        });
    }

    /**
     * Runs on the caller's thread, not the UI thread, and takes its answer from AdManager; the
     * flag does not change the answer.
     */
    public boolean isVideoAdsReady(final String flag) {
        return AdManager.ins().isVideoReady();
    }

    /**
     * cb1, cb2 and cb3 answer the start, finish and click of the ad, in that order; see
     * doShowVideoAds.
     */
    public void showVideoAds(final String flag, final int cb1, final int cb2, final int cb3) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doShowVideoAds(flag, cb1, cb2, cb3);
            }
        });
    }

    public boolean isInterAdsReady(final String flag) {
        return AdManager.ins().isInterReady();
    }

    public void showInterAds(final String flag, final int cb1, final int cb2, final int cb3) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doShowInterAds(flag, cb1, cb2, cb3);
            }
        });
    }

    public void showBannerAds(final String flag, final int cb1, final int cb2, final int cb3) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doShowBannerAds(flag, cb1, cb2, cb3);
            }
        });
    }

    public void hideBannerAds() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doHideBannerAds();
            }
        });
    }

    public void showNativeAds(final String flag, final String data, final int cb1, final int cb2, final int cb3) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doShowNativeAds(flag, data, cb1, cb2, cb3);
            }
        });
    }

    public void hideNativeAds() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doHideNativeAds();
            }
        });
    }

    public void showFloatAds(final String flag, final String data, final int cb1, final int cb2, final int cb3) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doShowFloatAds(flag, data, cb1, cb2, cb3);
            }
        });
    }

    public void hideFloatAds() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doHideFloatAds();
            }
        });
    }

    public void showBoxAds(final String flag, final String data, final int cb1, final int cb2, final int cb3) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doShowBoxAds(flag, data, cb1, cb2, cb3);
            }
        });
    }

    public void hideBoxAds() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doHideBoxAds();
            }
        });
    }

    public void initLeaderboard() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doInitLeaderboard();
            }
        });
    }

    public void showLeaderboard(final String id) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doShowLeaderboard(id);
            }
        });
    }

    public void reportLeaderboard(final String id, final String score) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doReportLeaderboard(id, score);
            }
        });
    }

    /**
     * Runs on the caller's thread. Above N_MR1 (API 26 and later), type becomes the one-shot
     * duration in milliseconds and time the amplitude, which VibrationEffect requires to be 1 to
     * 255 or DEFAULT_AMPLITUDE. Older versions vibrate for type milliseconds and ignore time.
     */
    public void vibrator(final int type, final int time) {
        Vibrator vibrator = (Vibrator) UnityPlayer.currentActivity.getSystemService(UnityPlayer.currentActivity.VIBRATOR_SERVICE);
        if (vibrator != null) {
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1) {
                vibrator.vibrate(VibrationEffect.createOneShot(type, time));
            } else {
                vibrator.vibrate(type);
            }
        }
    }

    /**
     * Calls MOMNotification directly on the caller's thread, without the UI-thread hop the other
     * entry points use.
     */
    public void localNotification(final String title, final String msg, final long delay, final boolean push) {
        MOMNotification.SendNotification(title, msg, delay, push);
    }

    public void cleanNotification() {
        MOMNotification.ClearNotification();
    }

    public void updatePrice(final String sku) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doUpdatePrice(sku);
            }
        });
    }

    public String getMarketURL() {
        return "market://details?id=" + UnityPlayer.currentActivity.getPackageName();
    }

    /**
     * Sets up every manager, called from onCreate on the shared instance. Analytics receives the
     * channel name read from meta-data. The splash ad callbacks raise events and report analytics.
     * The age tip shown last stays up until doRunFunction receives LoadEnd.
     */
    public void doInitBase() {
        ConfigManager.ins().initConfig(UnityPlayer.currentActivity);
        AnalyticsManager.ins().initAnalytics(UnityPlayer.currentActivity, getChannelName());
        AdManager.ins().initAd(UnityPlayer.currentActivity, new AdManager.AdCallBack() {
            @Override
            public void onStart(JSONObject result) {
                // Ad.Splash carries the result while the splash shows, and onFinish sends it again
                // with null so Unity can tell that the splash has ended. splash_show is reported
                // only when a result arrived.
                doEvent("Ad.Splash", result);
                if (result != null) {
                    doReportEvent("splash_show", new HashMap<>());
                }
            }

            @Override
            public void onFinish(JSONObject result) {
                doEvent("Ad.Splash", null);
                doReportEvent("splash_close", new HashMap<>());
            }

            @Override
            public void onClick(JSONObject result) {
                doReportEvent("splash_tap", new HashMap<>());
            }
        });
        SNSManager.ins().initSNS(UnityPlayer.currentActivity);
        StorageManager.ins().initStorage(UnityPlayer.currentActivity);
        DRMManager.ins().initDRM(UnityPlayer.currentActivity);
        GRCManager.showAgeTip(UnityPlayer.currentActivity);
    }

    /**
     * Answers cb straight away with the starting config and does not wait for the fetch or the DRM
     * check. Their results arrive later as the Config.Update and IAP.DRM events, and a failed
     * fetch raises no event.
     */
    public void doInit(int cb) {
        ConfigManager.ins().fetch(new ConfigManager.ConfigCallBack() {
            @Override
            public void onComplete(JSONObject result) {
                doEvent("Config.Update", result);
            }

            @Override
            public void onFailed() {

            }
        });
        DRMManager.ins().check(new DRMManager.DRMCallBack() {
            @Override
            public void onCheck(JSONObject params) {
                doEvent("IAP.DRM", params);
            }
        });
        // A normal run sends {"Config":{"FirstInterEnable":true}} or false. If a put throws, the
        // callback still fires: with an empty string when pd was never created, or {} when only
        // the last put failed.
        JSONObject pd = null;
        try {
            JSONObject params = getConfig();
            params.put("FirstInterEnable", AdManager.ins().firstInterEnable());
            pd = new JSONObject();
            pd.put("Config", params);
        } catch (JSONException e) {
        }
        doCallback(cb, pd);
    }

    public void doRunFunction(String funName, String funData, int cb) {
        // Exact, case-sensitive match; any other name returns without calling back.
        if (funName.equals("LoadEnd")) {
            GRCManager.hideAgeTip();
        }
    }

    public void doExit() {
        UnityPlayer.currentActivity.finish();
    }

    /**
     * Sign-in, sign-out and the four storage calls below share one pattern: whatever the manager
     * reports becomes the cb payload unchanged.
     */
    public void doSignIn(String snsName, int cb) {
        SNSManager.ins().signIn(snsName, new SNSManager.SNSCallBack() {
            @Override
            public void onComplete(JSONObject result) {
                doCallback(cb, result);
            }
        });
    }

    public void doSignOut(int cb) {
        SNSManager.ins().signOut(new SNSManager.SNSCallBack() {
            @Override
            public void onComplete(JSONObject result) {
                doCallback(cb, result);
            }
        });
    }

    public void doGetCloudFileMetadata(String fileName, int cb) {
        StorageManager.ins().getFileMetadata(fileName, new StorageManager.StorageCallBack() {
            @Override
            public void onComplete(JSONObject result) {
                doCallback(cb, result);
            }
        });
    }

    public void doUploadCloudFile(String fileName, String localFilePath, String param, int cb) {
        StorageManager.ins().uploadFile(fileName, localFilePath, param, new StorageManager.StorageCallBack() {
            @Override
            public void onComplete(JSONObject result) {
                doCallback(cb, result);
            }
        });
    }

    public void doGetCloudFileUrl(String fileName, int cb) {
        StorageManager.ins().getFileUrl(fileName, new StorageManager.StorageCallBack() {
            @Override
            public void onComplete(JSONObject result) {
                doCallback(cb, result);
            }
        });
    }

    public void doDeleteCloudFile(String fileName, int cb) {
        StorageManager.ins().deleteFile(fileName, new StorageManager.StorageCallBack() {
            @Override
            public void onComplete(JSONObject result) {
                doCallback(cb, result);
            }
        });
    }

    /**
     * Answers cb with empty data so the game's callback still completes; doConsumable,
     * doQueryPurchases and doCheckSubscription behave the same way here.
     */
    public void doPurchases(String data, int cb) {
        doCallback(cb, null);
    }

    public void doConsumable(String data,int cb) {
        doCallback(cb, null);
    }

    public void doQueryPurchases(String data, int cb) {
        doCallback(cb, null);
    }

    public void doCheckSubscription(String data, int cb) {
        doCallback(cb, null);
    }

    /**
     * Every analytics event in this class goes through here to AnalyticsManager, including the ad
     * and CMP events.
     */
    public void doReportEvent(String name, HashMap<String, Object> params) {
        AnalyticsManager.ins().reportEvent(name, params);
    }

    public void doReview() {
        Uri uri = Uri.parse(getMarketURL());
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_TASK starts the store page as its own task.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UnityPlayer.currentActivity.startActivity(it);
    }

    public void doUpdateAdsConfig(String config) {
        try {
            JSONObject configObject = new JSONObject(config);
            // optBoolean gives false when the key is missing and also accepts the string "true".
            // Example: {"IsRemoveAds":true} calls updateConfig(true), and {} calls
            // updateConfig(false). Invalid JSON leaves the ad config untouched.
            boolean removeAds = configObject.optBoolean("IsRemoveAds");
            AdManager.ins().updateConfig(removeAds);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps the three phases of the ad to the three callback ids: onStart to cb1, onFinish to cb2
     * and onClick to cb3. Only a non-null start result is logged as a show, while close and tap
     * are always reported.
     */
    public void doShowVideoAds(final String flag, final int cb1, final int cb2, final int cb3) {
        AdManager.ins().showVideo(flag, new AdManager.AdCallBack() {
            @Override
            public void onStart(JSONObject result) {
                doCallback(cb1, result);
                if (result != null) {
                    doReportEvent("video_show", new HashMap<>());
                }
            }

            @Override
            public void onFinish(JSONObject result) {
                doCallback(cb2, result);
                doReportEvent("video_close", new HashMap<>());
            }

            @Override
            public void onClick(JSONObject result) {
                doCallback(cb3, result);
                doReportEvent("video_tap", new HashMap<>());
            }
        });
    }

    public void doShowInterAds(final String flag, final int cb1, final int cb2, final int cb3) {
        AdManager.ins().showInter(flag, new AdManager.AdCallBack() {
            @Override
            public void onStart(JSONObject result) {
                doCallback(cb1, result);
                if (result != null) {
                    // A flag of "splash" in any case logs splash events, and any other flag logs
                    // interstitial events; "Splash" gives splash_show, and "level_end" gives
                    // interstitial_show.
                    doReportEvent(flag.equalsIgnoreCase("splash") ? "splash_show" : "interstitial_show", new HashMap<>());
                }
            }

            @Override
            public void onFinish(JSONObject result) {
                doCallback(cb2, result);
                doReportEvent(flag.equalsIgnoreCase("splash") ? "splash_close" : "interstitial_close", new HashMap<>());
            }

            @Override
            public void onClick(JSONObject result) {
                doCallback(cb3, result);
                doReportEvent(flag.equalsIgnoreCase("splash") ? "splash_tap" : "interstitial_tap", new HashMap<>());
            }
        });
    }

    /**
     * Besides the callbacks, mirrors banner state as the Ad.Banner event: the result on start and
     * null on finish, the same pattern as the splash in doInitBase.
     */
    public void doShowBannerAds(String flag, final int cb1, final int cb2, final int cb3) {
        AdManager.ins().showBanner(new AdManager.AdCallBack() {
            @Override
            public void onStart(JSONObject result) {
                doCallback(cb1, result);
                doEvent("Ad.Banner", result);
                if (result != null) {
                    doReportEvent("banner_show", new HashMap<>());
                }
            }

            @Override
            public void onFinish(JSONObject result) {
                doCallback(cb2, result);
                doEvent("Ad.Banner", null);
                doReportEvent("banner_close", new HashMap<>());
            }

            @Override
            public void onClick(JSONObject result) {
                doCallback(cb3, result);
                doReportEvent("banner_tap", new HashMap<>());
            }
        });
    }

    public void doHideBannerAds() {
        AdManager.ins().hideBanner();
    }

    public void doShowNativeAds(String flag, String data, final int cb1, final int cb2, final int cb3) {
        // The data string, not the flag, goes to AdManager; float and box ads below follow the
        // same pattern with their own event names.
        AdManager.ins().showNative(data, new AdManager.AdCallBack() {
            @Override
            public void onStart(JSONObject result) {
                doCallback(cb1, result);
                if (result != null) {
                    doReportEvent("native_show", new HashMap<>());
                }
            }

            @Override
            public void onFinish(JSONObject result) {
                doCallback(cb2, result);
                doReportEvent("native_close", new HashMap<>());
            }

            @Override
            public void onClick(JSONObject result) {
                doCallback(cb3, result);
                doReportEvent("native_tap", new HashMap<>());
            }
        });
    }

    public void doHideNativeAds() {
        AdManager.ins().hideNative();
    }

    public void doShowFloatAds(String flag, String data, final int cb1, final int cb2, final int cb3) {
        AdManager.ins().showFloat(data, new AdManager.AdCallBack() {
            @Override
            public void onStart(JSONObject result) {
                doCallback(cb1, result);
                if (result != null) {
                    doReportEvent("float_show", new HashMap<>());
                }
            }

            @Override
            public void onFinish(JSONObject result) {
                doCallback(cb2, result);
                doReportEvent("float_close", new HashMap<>());
            }

            @Override
            public void onClick(JSONObject result) {
                doCallback(cb3, result);
                doReportEvent("float_tap", new HashMap<>());

            }
        });
    }

    public void doHideFloatAds() {
        AdManager.ins().hideFloat();
    }

    public void doShowBoxAds(String flag, String data, final int cb1, final int cb2, final int cb3) {
        AdManager.ins().showBox(data, new AdManager.AdCallBack() {
            @Override
            public void onStart(JSONObject result) {
                doCallback(cb1, result);
                if (result != null) {
                    doReportEvent("box_show", new HashMap<>());
                }
            }

            @Override
            public void onFinish(JSONObject result) {
                doCallback(cb2, result);
                doReportEvent("box_close", new HashMap<>());
            }

            @Override
            public void onClick(JSONObject result) {
                doCallback(cb3, result);
                doReportEvent("box_tap", new HashMap<>());
            }
        });
    }

    public void doHideBoxAds() {
        AdManager.ins().hideBox();
    }

    /**
     * Reads the stored CMP outcomes and reports each one as its own event; a missing or empty
     * stored value is reported as not_request. The same map is reused, so the second put replaces
     * result before cmp_pop_status is sent.
     */
    public void doReportCMP() {
        HashMap<String, Object> params = new HashMap<>();
        String cmpShow = MOMUtil.loadDataforKey(UnityPlayer.currentActivity, "cmp_pop_show");
        params.put("result", TextUtils.isEmpty(cmpShow) ? "not_request" : cmpShow);
        doReportEvent("cmp_pop_show", params);
        String cmpStatus = MOMUtil.loadDataforKey(UnityPlayer.currentActivity, "cmp_pop_status");
        params.put("result", TextUtils.isEmpty(cmpStatus) ? "not_request" : cmpStatus);
        doReportEvent("cmp_pop_status", params);
    }

    public void doInitLeaderboard() {

    }

    public void doReportLeaderboard(String id, String score) {

    }

    public void doShowLeaderboard(String id) {

    }

    public void doUpdatePrice(String sku) {

    }

    /**
     * Initializes through the shared instance from ins(), not necessarily through this object.
     */
    public void onCreate(Bundle savedInstanceState) {
        MOM.ins().doInitBase();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Ads resume before analytics, and onPause pauses them in the same order.
     */
    public void onResume() {
        AdManager.ins().onResume();
        AnalyticsManager.ins().onResume();
    }

    public void onPause() {
        AdManager.ins().onPause();
        AnalyticsManager.ins().onPause();
    }

    /**
     * Passes every activity result to SNSManager; the other managers do not receive them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SNSManager.ins().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the answer from AdManager, so the activity can treat the key as handled when an ad
     * consumes it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return AdManager.ins().onKeyDown(keyCode, event);
    }

    public void onStop() {

    }

    public void onDestroy() {
        AdManager.ins().onDestroy();
        AnalyticsManager.ins().onDestroy();
    }

    /**
     * Reached from MOMApplication.onTrimMemory; AdManager is the only manager told.
     */
    public void onTrimMemory(int level) {
        AdManager.ins().onTrimMemory(level);
    }

}
