/*
 * Coordinates a list of ad network adapters through one process-wide singleton. initAd saves the
 * activity, loads the persisted remove-ads and first-init flags, asks AdConfig for configuration,
 * and posts a message so that initAllAds later initialises every adapter and starts loading each
 * ad format. Interstitials and videos are shown at once by the first ready adapter in priority
 * order. Banner, native, float and box requests instead start a Timer that posts messages to
 * StaticHandler, which calls the matching tryShow method until an adapter is ready. Per-format
 * flags track polling and on-screen state, the hide methods reset them, and lifecycle and key
 * events reach every adapter once initialised.
 */
package com.dorrimex.ad;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrimex.MOMUtil;
import com.dorrimex.ad.adapter.AdBaseAdapter;
import com.dorrimex.ad.config.AdConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AdManager {

    private final static String TOP_TAG = "AdManager";

    /**
     * Keys under which MOMUtil persists flags as the strings "true" or "false";
     * AD_PLACEMENT_DEFAULT is instead the placement logged when a caller passes none.
     */
    private static final String AD_FIRST_INIT = "AD_FIRST_INIT";
    private static final String AD_REMOVE = "AD_REMOVE";
    private static final String AD_PLACEMENT_DEFAULT = "AD_PLACEMENT_DEFAULT";

    /**
     * Message codes handled by StaticHandler.handleMessage; each show code maps to the tryShow
     * method of one format.
     */
    private static final int MSG_AD_INIT_ALL = 110;
    private static final int MSG_AD_SHOW_BANNER = 112;
    private static final int MSG_AD_SHOW_NATIVE = 113;
    private static final int MSG_AD_SHOW_FLOAT = 114;
    private static final int MSG_AD_SHOW_BOX = 115;

    private Activity mActivity;
    /**
     * Created empty by ins() and sorted in place by every show path, so its iteration order
     * follows whichever priority sort ran last.
     */
    private List<AdBaseAdapter> mAdapters;

    private StaticHandler mHandler;

    private Timer mBannerTimer;
    private Timer mNativeTimer;
    private Timer mFloatTimer;
    private Timer mBoxTimer;

    /**
     * For each format, isTryShow is true while a Timer is polling for a ready adapter, and hasShow
     * is true from the moment an adapter is asked to show until the matching hide call; either one
     * blocks a new show request.
     */
    private boolean isTryShowBanner = false;
    private boolean hasShowBanner = false;
    private boolean isTryShowNative = false;
    private boolean hasShowNative = false;
    private boolean isTryShowFloat = false;
    private boolean hasShowFloat = false;
    private boolean isTryShowBox = false;
    private boolean hasShowBox = false;

    public boolean splashShowed = false;
    public boolean bannerShowed = false;

    private boolean isRemoveAds = false;
    private boolean hasFirstInit = false;
    /**
     * Set by onPause and cleared by onResume; while true the tryShow methods return without
     * stopping their timers, so polling carries on after onResume.
     */
    private boolean isPause = false;
    private boolean isInit = false;
    private boolean isDebug = false;

    /**
     * Position strings in the x|y|width|height form read by viewByPos. A non-empty value marks a
     * native, float or box request as pending or shown, and only the matching hide method clears
     * it.
     */
    private String mNativeViewPos;
    private String mFloatViewPos;
    private String mBoxViewPos;
    private AdCallBack adBannerCallback;
    private AdCallBack adNativeCallback;
    private AdCallBack adFloatCallback;
    private AdCallBack adBoxCallback;
    private AdCallBack adSplashCallback;


    private static AdManager _ins = null;

    /**
     * Creates the instance and its empty adapter list on the first call. Adapters must be added
     * before the init message is handled, since initAllAds only initialises those in the list at
     * that moment.
     */
    public static AdManager ins() {
        if (_ins == null) {
            _ins = new AdManager();
            _ins.mAdapters = new ArrayList<>();
        }
        return _ins;
    }

    public void addAdapter(AdBaseAdapter adapter) {
        mAdapters.add(adapter);
    }

    public void setDebug(boolean enable) {
        isDebug = enable;
    }

    public void initAd(final Activity activity, AdCallBack adCallBack) {
        if (isDebug) Log.i(TOP_TAG, "initAd");
        // The activity is kept even once initialised, so a recreated activity takes the place of
        // the destroyed one.
        mActivity = activity;
        // A second call only swaps the activity; the splash callback, flags, handler and config
        // request are set up once.
        if (isInit) return;
        adSplashCallback = adCallBack;

        // Replaces any value passed to setDebug with the app's debuggable flag.
        isDebug = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Boolean.parseBoolean yields false for a missing value or anything other than "true", so
        // a first run starts with both flags false.
        String removeAds = MOMUtil.loadDataforKey(mActivity, AD_REMOVE);
        isRemoveAds = Boolean.parseBoolean(removeAds);
        String firstInit = MOMUtil.loadDataforKey(mActivity, AD_FIRST_INIT);
        hasFirstInit = Boolean.parseBoolean(firstInit);

        // The handler binds to the looper of the thread calling initAd, so initAllAds and every
        // tryShow method run on that thread.
        mHandler = new StaticHandler(this);

        AdConfig.getIns().requestConfig(mActivity, mAdapters);

        // initAllAds runs from this message after initAd returns, so isInit is still false right
        // after initAd, and show calls made before the message is handled return early.
        Message message = Message.obtain();
        message.what = MSG_AD_INIT_ALL;
        mHandler.sendMessage(message);
    }

    /**
     * Ignored until initAllAds has run; afterwards the flag is stored as "true" or "false" for the
     * next initAd and pushed to every adapter.
     */
    public void updateConfig(boolean isRemoveAds) {
        if (!isInit) return;

        this.isRemoveAds = isRemoveAds;

        MOMUtil.saveDataforKey(mActivity, AD_REMOVE, "" + this.isRemoveAds);

        for (AdBaseAdapter adapter : mAdapters) {
            adapter.setRemoveAds(this.isRemoveAds);
        }

        if (isDebug) Log.i(TOP_TAG, "updateConfig - RemoveAds:" + isRemoveAds);
    }

    private void initAllAds() {
        if (mAdapters == null) return;
        // Set before the load calls below, since each of them returns at once while isInit is
        // false.
        isInit = true;
        for (AdBaseAdapter adapter : mAdapters) {
            // Debug, first-init and remove-ads settings reach each adapter before its initAd; then
            // the splash callback is attached and splash loading starts.
            adapter.setDebug(isDebug);
            adapter.setFirstInit(hasFirstInit);
            adapter.setRemoveAds(isRemoveAds);
            adapter.initAd(mActivity);
            adapter.adSplashCallBack = adSplashCallback;
            adapter.loadSplashAds();
        }
        loadBannerAds();
        loadInterAds();
        loadRewardAds();
        loadNativeAds();
        loadFloatAds();
        loadBoxAds();
        if (isDebug)
            Log.i(TOP_TAG, "initAd Finish - HasFirstInit:" + hasFirstInit + " RemoveAds:" + isRemoveAds);

        // On the first run, adapters are initialised and start loading with firstInit false. Only
        // afterwards is the flag persisted and switched to true on adapters that report isInit, so
        // the first-run state applies to this launch's init and loads.
        if (!hasFirstInit) {
            hasFirstInit = true;
            MOMUtil.saveDataforKey(mActivity, AD_FIRST_INIT, "" + hasFirstInit);
            for (AdBaseAdapter adapter : mAdapters) {
                if (adapter.isInit) {
                    adapter.setFirstInit(hasFirstInit);
                }
            }
        }
    }

    public void showBanner(AdCallBack adCallBack) {
        if (isDebug) Log.i(TOP_TAG, "showBanner");
        if (!isInit) return;
        // A request already polling or an ad already shown makes this a no-op; hideBanner clears
        // both.
        if (isTryShowBanner || hasShowBanner) return;
        // Cancels any leftover timer before a new one is made, so at most one banner timer exists.
        stopTryShowBanner();
        isTryShowBanner = true;
        adBannerCallback = adCallBack;
        mBannerTimer = new Timer();
        // The TimerTask runs on the Timer's own thread and only posts a message, leaving the
        // attempt itself to the handler thread. The first post is immediate, then one follows
        // every BANNER_REQUEST_INTERVAL ms.
        mBannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = MSG_AD_SHOW_BANNER;
                mHandler.sendMessage(message);
            }
        }, 0, AdConfig.BANNER_REQUEST_INTERVAL);
    }

    /**
     * Called on the handler thread once per timer tick.
     */
    private void tryShowBanner() {
        if (isPause) return;
        if (isDebug) Log.i(TOP_TAG, "tryShowBanner");
        // If no adapter's config enables banners, the request is dropped: polling stops and
        // hasShowBanner stays false, so a later showBanner can start again.
        boolean hasShowBannerEnable = false;
        for (AdBaseAdapter adapter : mAdapters) {
            if (adapter.mConfigValue.bannerEnable) {
                hasShowBannerEnable = true;
                break;
            }
        }
        if (!hasShowBannerEnable || !isTryShowBanner || hasShowBanner) {
            stopTryShowBanner();
            return;
        }
        // Ascending order: with bannerPriority values 3, 1, 2 the adapters are tried as 1, 2, 3,
        // so the lowest number wins among ready adapters. Collections.sort is stable, so equal
        // priorities keep their current list order.
        Collections.sort(mAdapters, new Comparator<AdBaseAdapter>() {
            @Override
            public int compare(AdBaseAdapter o1, AdBaseAdapter o2) {
                return o1.mConfigValue.bannerPriority - o2.mConfigValue.bannerPriority;
            }
        });
        for (AdBaseAdapter adapter : mAdapters) {
            if (adapter.isBannerReady()) {
                // Flags and timer are settled before the adapter's showBanner, so a message the
                // timer already queued finds hasShowBanner true and only stops polling.
                hasShowBanner = true;
                stopTryShowBanner();
                adapter.showBanner(adBannerCallback);
                break;
            }
        }
    }

    public void hideBanner() {
        if (isDebug) Log.i(TOP_TAG, "hideBanner");
        // Polling stops even before init, but adapters are only told to hide once isInit is true.
        stopTryShowBanner();
        if (!isInit) return;
        hasShowBanner = false;
        for (AdBaseAdapter adapter : mAdapters) {
            adapter.hideBanner();
        }
    }

    private void stopTryShowBanner() {
        if (isDebug) Log.i(TOP_TAG, "stopTryShowBanner");
        isTryShowBanner = false;
        if (mBannerTimer != null) {
            mBannerTimer.cancel();
            mBannerTimer = null;
        }
    }

    /**
     * Reads each adapter's config directly, without an isInit check; the result is true if any one
     * adapter enables the first interstitial.
     */
    public boolean firstInterEnable() {
        boolean enable = false;
        for (AdBaseAdapter adapter : mAdapters) {
            if (adapter.mConfigValue.firstInterEnable) {
                enable = true;
                break;
            }
        }
        if (isDebug) Log.i(TOP_TAG, "firstInterEnable: " + enable);
        return enable;
    }

    /**
     * Same any-adapter test as firstInterEnable, applied to the splash flag.
     */
    public boolean splashEnable() {
        boolean enable = false;
        for (AdBaseAdapter adapter : mAdapters) {
            if (adapter.mConfigValue.splashEnable) {
                enable = true;
                break;
            }
        }
        if (isDebug) Log.i(TOP_TAG, "splashEnable: " + enable);
        return enable;
    }

    /**
     * Any ready adapter counts, whatever its priority; the result is false before init or with an
     * empty adapter list.
     */
    public boolean isInterReady() {
        if (isDebug) Log.i(TOP_TAG, "isInterReady");
        if (!isInit) return false;
        boolean isReady = false;
        for (AdBaseAdapter adapter : mAdapters) {
            if (adapter.isInterReady()) {
                isReady = true;
                break;
            }
        }
        return isReady;
    }

    public void showInter(String placement, AdCallBack adCallBack) {
        // The placement only feeds the debug log; adapters receive just the callback.
        if (TextUtils.isEmpty(placement)) {
            placement = AD_PLACEMENT_DEFAULT;
        }
        if (isDebug) Log.i(TOP_TAG, "showInter:" + placement);
        if (!isInit) return;
        Collections.sort(mAdapters, new Comparator<AdBaseAdapter>() {
            @Override
            public int compare(AdBaseAdapter o1, AdBaseAdapter o2) {
                return o1.mConfigValue.interPriority - o2.mConfigValue.interPriority;
            }
        });
        // If no adapter is ready, nothing is shown and this class never calls the callback.
        for (AdBaseAdapter adapter : mAdapters) {
            if (adapter.isInterReady()) {
                adapter.showInter(adCallBack);
                break;
            }
        }
    }

    public boolean isVideoReady() {
        if (isDebug) Log.i(TOP_TAG, "isVideoReady");
        if (!isInit) return false;
        boolean isReady = false;
        for (int i = 0; i < mAdapters.size(); i++) {
            if (mAdapters.get(i).isVideoReady()) {
                isReady = true;
                break;
            }
        }
        return isReady;
    }

    public void showVideo(String placement, AdCallBack adCallBack) {
        if (TextUtils.isEmpty(placement)) {
            placement = AD_PLACEMENT_DEFAULT;
        }
        if (isDebug) Log.i(TOP_TAG, "showVideo:" + placement);
        if (!isInit) return;
        // Same flow as showInter, ordered by videoPriority and gated by isVideoReady.
        Collections.sort(mAdapters, new Comparator<AdBaseAdapter>() {
            @Override
            public int compare(AdBaseAdapter o1, AdBaseAdapter o2) {
                return o1.mConfigValue.videoPriority - o2.mConfigValue.videoPriority;
            }
        });
        for (AdBaseAdapter adapter : mAdapters) {
            if (adapter.isVideoReady()) {
                adapter.showVideo(adCallBack);
                break;
            }
        }
    }

    public void showNative(String viewPos, AdCallBack adCallBack) {
        if (isDebug) Log.i(TOP_TAG, "showNative");
        if (!isInit) return;
        // A non-empty mNativeViewPos also blocks a new request, so showing at a different position
        // needs hideNative first.
        if (!TextUtils.isEmpty(mNativeViewPos) || hasShowNative) return;
        stopTryShowNative();
        isTryShowNative = true;
        mNativeViewPos = viewPos;
        adNativeCallback = adCallBack;
        mNativeTimer = new Timer();
        // Native, float and box requests poll every 1000 ms rather than at a configured interval.
        mNativeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = MSG_AD_SHOW_NATIVE;
                mHandler.sendMessage(message);
            }
        }, 0, 1000);
    }

    private void tryShowNative() {
        if (isPause) return;
        if (isDebug) Log.i(TOP_TAG, "tryShowNative");
        boolean hasShowNativeEnable = false;
        for (AdBaseAdapter adapter : mAdapters) {
            if (adapter.mConfigValue.nativeEnable) {
                hasShowNativeEnable = true;
                break;
            }
        }
        // Polling also stops when hideNative cleared the position between ticks.
        if (!hasShowNativeEnable || !isTryShowNative || TextUtils.isEmpty(mNativeViewPos) || hasShowNative) {
            stopTryShowNative();
            return;
        }
        Collections.sort(mAdapters, new Comparator<AdBaseAdapter>() {
            @Override
            public int compare(AdBaseAdapter o1, AdBaseAdapter o2) {
                return o1.mConfigValue.nativePriority - o2.mConfigValue.nativePriority;
            }
        });
        for (AdBaseAdapter adapter : mAdapters) {
            if (adapter.isNativeReady()) {
                hasShowNative = true;
                stopTryShowNative();
                // viewByPos builds a new container in the activity from the stored position each
                // time an ad is shown.
                adapter.showNative(viewByPos(this.mNativeViewPos), adNativeCallback);
                break;
            }
        }
    }

    public void hideNative() {
        if (isDebug) Log.i(TOP_TAG, "hideNative");
        // The position is cleared first, so a timer tick already queued stops polling instead of
        // showing.
        mNativeViewPos = null;
        stopTryShowNative();
        if (!isInit) return;
        hasShowNative = false;
        for (AdBaseAdapter adapter : mAdapters) {
            adapter.hideNative();
        }
    }

    private void stopTryShowNative() {
        if (isDebug) Log.i(TOP_TAG, "stopTryShowNative");
        isTryShowNative = false;
        if (mNativeTimer != null) {
            mNativeTimer.cancel();
            mNativeTimer = null;
        }
    }

    public void showFloat(String viewPos, AdCallBack adCallBack) {
        if (isDebug) Log.i(TOP_TAG, "showFloat");
        if (!isInit) return;
        if (!TextUtils.isEmpty(mFloatViewPos) || hasShowFloat) return;
        stopTryShowFloat();
        isTryShowFloat = true;
        mFloatViewPos = viewPos;
        adFloatCallback = adCallBack;
        mFloatTimer = new Timer();
        mFloatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = MSG_AD_SHOW_FLOAT;
                mHandler.sendMessage(message);
            }
        }, 0, 1000);
    }

    /**
     * Mirrors tryShowNative, using floatEnable, floatPriority and isFloatReady.
     */
    private void tryShowFloat() {
        if (isPause) return;
        if (isDebug) Log.i(TOP_TAG, "tryShowFloat");
        boolean hasShowFloatEnable = false;
        for (AdBaseAdapter adapter : mAdapters) {
            if (adapter.mConfigValue.floatEnable) {
                hasShowFloatEnable = true;
                break;
            }
        }
        if (!hasShowFloatEnable || !isTryShowFloat || TextUtils.isEmpty(mFloatViewPos) || hasShowFloat) {
            stopTryShowFloat();
            return;
        }
        Collections.sort(mAdapters, new Comparator<AdBaseAdapter>() {
            @Override
            public int compare(AdBaseAdapter o1, AdBaseAdapter o2) {
                return o1.mConfigValue.floatPriority - o2.mConfigValue.floatPriority;
            }
        });
        for (AdBaseAdapter adapter : mAdapters) {
            if (adapter.isFloatReady()) {
                hasShowFloat = true;
                stopTryShowFloat();
                adapter.showFloat(viewByPos(this.mFloatViewPos), adFloatCallback);
                break;
            }
        }
    }

    public void hideFloat() {
        if (isDebug) Log.i(TOP_TAG, "hideFloat");
        mFloatViewPos = null;
        stopTryShowFloat();
        if (!isInit) return;
        hasShowFloat = false;
        for (AdBaseAdapter adapter : mAdapters) {
            adapter.hideFloat();
        }
    }

    private void stopTryShowFloat() {
        if (isDebug) Log.i(TOP_TAG, "stopTryShowFloat");
        isTryShowFloat = false;
        if (mFloatTimer != null) {
            mFloatTimer.cancel();
            mFloatTimer = null;
        }
    }

    public void showBox(String viewPos, AdCallBack adCallBack) {
        if (isDebug) Log.i(TOP_TAG, "showBox");
        if (!isInit) return;
        if (!TextUtils.isEmpty(mBoxViewPos) || hasShowBox) return;
        stopTryShowBox();
        isTryShowBox = true;
        mBoxViewPos = viewPos;
        adBoxCallback = adCallBack;
        mBoxTimer = new Timer();
        mBoxTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = MSG_AD_SHOW_BOX;
                mHandler.sendMessage(message);
            }
        }, 0, 1000);
    }

    /**
     * Mirrors tryShowNative, using boxEnable, boxPriority and isBoxReady.
     */
    private void tryShowBox() {
        if (isPause) return;
        if (isDebug) Log.i(TOP_TAG, "tryShowBox");
        boolean hasShowBoxEnable = false;
        for (AdBaseAdapter adapter : mAdapters) {
            if (adapter.mConfigValue.boxEnable) {
                hasShowBoxEnable = true;
                break;
            }
        }
        if (!hasShowBoxEnable || !isTryShowBox || TextUtils.isEmpty(mBoxViewPos) || hasShowBox) {
            stopTryShowBox();
            return;
        }
        Collections.sort(mAdapters, new Comparator<AdBaseAdapter>() {
            @Override
            public int compare(AdBaseAdapter o1, AdBaseAdapter o2) {
                return o1.mConfigValue.boxPriority - o2.mConfigValue.boxPriority;
            }
        });
        for (AdBaseAdapter adapter : mAdapters) {
            if (adapter.isBoxReady()) {
                hasShowBox = true;
                stopTryShowBox();
                adapter.showBox(viewByPos(this.mBoxViewPos), adBoxCallback);
                break;
            }
        }
    }

    public void hideBox() {
        if (isDebug) Log.i(TOP_TAG, "hideBox");
        mBoxViewPos = null;
        stopTryShowBox();
        if (!isInit) return;
        hasShowBox = false;
        for (AdBaseAdapter adapter : mAdapters) {
            adapter.hideBox();
        }
    }

    private void stopTryShowBox() {
        if (isDebug) Log.i(TOP_TAG, "stopTryShowBox");
        isTryShowBox = false;
        if (mBoxTimer != null) {
            mBoxTimer.cancel();
            mBoxTimer = null;
        }
    }

    /**
     * Turns fractions of the decor view's size into a container. For "0,1|0|0,5|0,25" with a
     * 1080x1920 window, the commas become dots, giving a 540x480 container at x 108, y 0. The
     * input needs four |-separated numbers, and a decor view that has not yet been laid out
     * reports 0 for both sizes, giving a zero-size container. The container is added to the
     * activity's content but left GONE.
     */
    private ViewGroup viewByPos(String posStr) {
        // posStr = x|y|width|height
        posStr = posStr.replace(",", ".");

        String[] posArray = posStr.split("\\|");
        float x = Float.parseFloat(posArray[0]);
        float y = Float.parseFloat(posArray[1]);
        float width = Float.parseFloat(posArray[2]);
        float height = Float.parseFloat(posArray[3]);
        float windowWidth = mActivity.getWindow().getDecorView().getWidth();
        float windowHeight = mActivity.getWindow().getDecorView().getHeight();

        FrameLayout container = new FrameLayout(mActivity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (windowWidth * width), (int) (windowHeight * height));
        mActivity.addContentView(container, params);
        container.setX(windowWidth * x);
        container.setY(windowHeight * y);
        container.setVisibility(View.GONE);
        return container;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isInit) return false;
        if (isDebug) Log.i(TOP_TAG, "onKeyDown : " + keyCode);
        boolean res = false;
        for (AdBaseAdapter adapter : mAdapters) {
            // Non-short-circuit |= lets every adapter see the key even after one has consumed it;
            // the result is true if any adapter did.
            res |= adapter.onKeyDown(keyCode, event);
        }
        return res;
    }

    public void onResume() {
        if (!isInit) return;
        if (isDebug) Log.i(TOP_TAG, "onResume");
        for (AdBaseAdapter adapter : mAdapters) {
            adapter.onResume();
        }
        // isPause changes only after the adapters are notified, and the polling timers keep
        // running throughout.
        isPause = false;
    }

    public void onPause() {
        if (!isInit) return;
        if (isDebug) Log.i(TOP_TAG, "onPause");
        for (AdBaseAdapter adapter : mAdapters) {
            adapter.onPause();
        }
        isPause = true;
    }

    /**
     * Stops every pending show request's polling, then forwards to adapters.
     */
    public void onDestroy() {
        // isInit is not reset here, so a later initAd only replaces the activity.
        if (!isInit) return;
        if (isDebug) Log.i(TOP_TAG, "onDestroy");
        stopTryShowBanner();
        stopTryShowNative();
        stopTryShowFloat();
        stopTryShowBox();
        for (AdBaseAdapter adapter : mAdapters) {
            adapter.onDestroy();
        }
    }

    public void onTrimMemory(int level) {
        if (!isInit) return;
        if (isDebug) Log.i(TOP_TAG, "onTrimMemory Level: " + level);
        for (AdBaseAdapter adapter : mAdapters) {
            adapter.onTrimMemory(level);
        }
    }

    /**
     * Each adapter loads banners. A pending banner request is passed back to showBanner with its
     * saved callback, and showBanner's own guards decide whether a timer starts.
     */
    private void loadBannerAds() {
        if (!isInit) return;
        if (isDebug) Log.i(TOP_TAG, "loadBannerAds");
        for (AdBaseAdapter adapter : mAdapters) {
            adapter.loadBannerAds();
        }
        if (isTryShowBanner) {
            showBanner(adBannerCallback);
        }
    }

    private void loadInterAds() {
        if (!isInit) return;
        if (isDebug) Log.i(TOP_TAG, "loadInterAds");
        for (AdBaseAdapter adapter : mAdapters) {
            adapter.loadInterAds();
        }
    }

    private void loadRewardAds() {
        if (!isInit) return;
        if (isDebug) Log.i(TOP_TAG, "loadRewardAds");
        for (AdBaseAdapter adapter : mAdapters) {
            adapter.loadRewardAds();
        }
    }

    private void loadNativeAds() {
        if (!isInit) return;
        if (isDebug) Log.i(TOP_TAG, "loadNativeAds");
        for (AdBaseAdapter adapter : mAdapters) {
            adapter.loadNativeAds();
        }
        // A polling flag and a stored position must both be present to hand the request back to
        // showNative.
        if (isTryShowNative && !TextUtils.isEmpty(mNativeViewPos)) {
            showNative(mNativeViewPos, adNativeCallback);
        }
    }

    private void loadFloatAds() {
        if (!isInit) return;
        if (isDebug) Log.i(TOP_TAG, "loadFloatAds");
        for (AdBaseAdapter adapter : mAdapters) {
            adapter.loadFloatAds();
        }
        if (isTryShowFloat && !TextUtils.isEmpty(mFloatViewPos)) {
            showFloat(mFloatViewPos, adFloatCallback);
        }
    }

    private void loadBoxAds() {
        if (!isInit) return;
        if (isDebug) Log.i(TOP_TAG, "loadBoxAds");
        for (AdBaseAdapter adapter : mAdapters) {
            adapter.loadBoxAds();
        }
        if (isTryShowBox && !TextUtils.isEmpty(mBoxViewPos)) {
            showBox(mBoxViewPos, adBoxCallback);
        }
    }

    /**
     * AD Call Back----------------------------------------------------------------------------------------------------------------------
     */
    public interface AdCallBack {
        void onStart(JSONObject msg);

        void onFinish(JSONObject msg);

        void onClick(JSONObject msg);
    }

    /**
     * StaticHandler----------------------------------------------------------------------------------------------------------------------
     */
    private static class StaticHandler extends Handler {

        /**
         * A weak reference keeps a queued message from holding the manager reachable; messages
         * that arrive after it has been collected are ignored.
         */
        private final WeakReference<AdManager> weakReference;

        public StaticHandler(AdManager ad) {
            weakReference = new WeakReference<>(ad);
        }

        @Override
        public void handleMessage(Message message) {
            if (message == null) return;
            AdManager ad = weakReference.get();
            super.handleMessage(message);
            if (ad == null) return;
            // Each code calls one private method of the manager on the handler thread.
            switch (message.what) {
                case MSG_AD_INIT_ALL: {
                    ad.initAllAds();
                    break;
                }
                case MSG_AD_SHOW_BANNER: {
                    ad.tryShowBanner();
                    break;
                }
                case MSG_AD_SHOW_NATIVE: {
                    ad.tryShowNative();
                    break;
                }
                case MSG_AD_SHOW_FLOAT: {
                    ad.tryShowFloat();
                    break;
                }
                case MSG_AD_SHOW_BOX: {
                    ad.tryShowBox();
                }
            }
        }
    }
}
