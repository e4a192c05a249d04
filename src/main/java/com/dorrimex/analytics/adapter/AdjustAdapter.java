/*
 * Connects the app's analytics layer to the Adjust SDK. A static initializer registers one
 * instance with AnalyticsManager when the class loads. initAnalytics reads the app token, the
 * tracker token and a JSON map of event names to event tokens from manifest metadata, starts
 * Adjust, and routes activity resume and pause to Adjust. reportEvent returns early while isInit
 * is false, maps event names to tokens and attaches revenue from "iap" or "iaa" JSON parameters. A
 * token written as "a|b" yields b when MOMUtil.checkPreinstallApp is true and a otherwise.
 */
package com.dorrimex.analytics.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.dorrimex.MOMUtil;
import com.dorrimex.analytics.AnalyticsManager;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class AdjustAdapter extends AnalyticsBaseAdapter {
    private final static String TAG = "Adjust";

    /**
     * Filled by initAnalytics and read by reportEvent to turn app event names into Adjust event
     * tokens.
     */
    private HashMap<String, String> mEventTokens;

    static {
        // Runs on first class load, so the manager gets this adapter without any caller
        // constructing it.
        AnalyticsManager.ins().addAdapter(new AdjustAdapter());
    }

    public AdjustAdapter() {
        mEventTokens = new HashMap<>();
    }

    @Override
    public void initAnalytics(Activity ctx, String channelName) {
        super.initAnalytics(ctx, channelName);
        // Returns before any metadata is read or Adjust is started when MOMUtil.checkPreinstallApp
        // reports true for this package.
        if (MOMUtil.checkPreinstallApp(ctx.getPackageName())) {
            return;
        }
        if (isDebug) {
            Log.i("AnalyticsManager", "[" + TAG + "] Init Analytics");
        }
        String appToken = "";
        String trackerToken = "";
        try {
            ApplicationInfo applicationInfo = ctx.getPackageManager().
                    getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            appToken = applicationInfo.metaData.getString("adjust.sdk.apptoken");
            trackerToken = applicationInfo.metaData.getString("adjust.sdk.trackerid");
            // A missing key makes get return null and toString throw; the catch keeps the app and
            // tracker tokens already read, so Adjust can still start with an empty token map.
            String eventTokensStr = applicationInfo.metaData.get("adjust.sdk.eventtokens").toString();

            JSONObject jsonObject = new JSONObject(eventTokensStr);
            Iterator<String> iterator = jsonObject.keys();

            while(iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObject.getString(key);
                // A token may hold two values separated by '|': the normal one and the preinstall one
                String[] splitValue = value.split("\\|");
                // For example, "abc|xyz" splits into two parts and one is chosen, while a plain
                // "abc" is stored unchanged.
                if (splitValue.length > 1) {
                    value = MOMUtil.checkPreinstallApp(ctx.getPackageName())?splitValue[1]:splitValue[0];
                }
                mEventTokens.put(key, value);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no app token, Adjust is not started and isInit is not set here, so reportEvent
        // drops every event.
        if (TextUtils.isEmpty(appToken)) {
            return;
        }

        if (isDebug) {
            Log.i("AnalyticsManager", "[" + TAG + " - Init] AppID: " + appToken + " TrackerID: " + trackerToken);
        }
        String[] splitAppId = appToken.split("\\|");
        if (splitAppId.length > 1) {
            appToken = MOMUtil.checkPreinstallApp(ctx.getPackageName())?splitAppId[1]:splitAppId[0];
        }
        // The production environment is used even when isDebug is true.
        AdjustConfig adjustConfig = new AdjustConfig(ctx, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        // The default tracker is applied only when the preinstall check is true and a tracker
        // token exists.
        if (MOMUtil.checkPreinstallApp(ctx.getPackageName()) && !TextUtils.isEmpty(trackerToken)) {
            adjustConfig.setDefaultTracker(trackerToken);
        }

        Adjust.onCreate(adjustConfig);
        // Each call that reaches this line registers one more callback object on the application.
        ctx.getApplication().registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        isInit = true;
    }

    @Override
    public void reportEvent(String eventId, HashMap<String, Object> paramsHashMap) {
        if (!isInit) {
            return;
        }
        // paramsHashMap must not be null: both the debug log and the containsKey checks below call
        // methods on it.
        if (isDebug) {
            Log.i("AnalyticsManager", "[" + TAG + " - reportEvent] EventId: " + eventId + " " +
                            paramsHashMap.toString());
        }
        // Names with no mapping are sent as the token itself; for example, an unmapped "purchase"
        // goes out as token "purchase".
        String eventToken = mEventTokens.containsKey(eventId)?mEventTokens.get(eventId):eventId;
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        // "iap" takes precedence when both keys are present. A parse error or missing field is
        // only printed, and the event is still tracked. If orderId is missing, for example, the
        // revenue is already set but no order ID is attached.
        if (paramsHashMap.containsKey("iap")) {
            try {
                JSONObject jsonObject = new JSONObject(paramsHashMap.get("iap").toString());
                adjustEvent.setRevenue(jsonObject.getDouble("amount"), jsonObject.getString("currency"));
                adjustEvent.setOrderId(jsonObject.getString("orderId"));
                adjustEvent.addCallbackParameter("trans_id", jsonObject.getString("orderId"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (paramsHashMap.containsKey("iaa")) {
            try {
                JSONObject jsonObject = new JSONObject(paramsHashMap.get("iaa").toString());
                adjustEvent.setRevenue(jsonObject.getDouble("revenue"), jsonObject.getString("currency"));
                adjustEvent.addCallbackParameter("sdk", jsonObject.getString("sdk"));
                adjustEvent.addCallbackParameter("ad_network", jsonObject.getString("ad_network"));
                adjustEvent.addCallbackParameter("ad_type", jsonObject.getString("ad_type"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Adjust.trackEvent(adjustEvent);
    }

    @Override
    public String analyticsName() {
        return TAG;
    }

    /**
     * Only resume and pause are forwarded to Adjust, for its session tracking; the other callbacks
     * do nothing.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
