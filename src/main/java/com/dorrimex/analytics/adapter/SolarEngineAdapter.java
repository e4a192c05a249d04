/*
 * Sends events to the SolarEngine SDK, using an app key and user code read from manifest
 * meta-data. initAnalytics returns early when either key is empty, leaving isInit false so
 * reportEvent drops all events. Otherwise it runs preInit and initialize, then sets the channel
 * and user properties. reportEvent sends UserProperty events to userUpdate, iap entries to the
 * purchase track call, iaa entries to the ad-impression track call, and any other event to a named
 * track with its map as JSON.
 */
package com.dorrimex.analytics.adapter;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.dorrimex.MOMUtil;
import com.dorrimex.analytics.AnalyticsManager;
import com.reyun.solar.engine.SolarEngineConfig;
import com.reyun.solar.engine.SolarEngineManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SolarEngineAdapter extends AnalyticsBaseAdapter {
    static
    {
        AnalyticsManager.ins().addAdapter(new SolarEngineAdapter());
    }

    private static final String TAG = "SolarEngine";

    @Override
    public void initAnalytics(Activity activity, String channelName) {
        super.initAnalytics(activity, channelName);

        if(isDebug)
            Log.i(TOP_TAG, "[" + TAG + "] Init Analytics");

        String appKey = "";
        String userKey = "";
        try {
            ApplicationInfo appInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            appKey = appInfo.metaData.getString("solar.engine.appkey");
            userKey = appInfo.metaData.getString("solar.engine.usercode");
        } catch (Exception e) {
            // If meta-data is absent or the lookup throws, the exception is caught and the keys
            // keep their empty values, so the check below returns.
            e.printStackTrace();
        }

        // TextUtils.isEmpty also catches the null that getString returns for an absent key.
        if(TextUtils.isEmpty(appKey) || TextUtils.isEmpty(userKey)) return;

        // preInit takes the app key before initialize, which also gets the user code and the
        // config built below.
        SolarEngineManager.getInstance().preInit(mActivity.getApplicationContext(), appKey);

        SolarEngineConfig.Builder configBuilder;

        // Debug mode only adds SDK logging; every other setting keeps the builder defaults.
        if (isDebug)
            configBuilder = new SolarEngineConfig.Builder().logEnabled();
        else
            configBuilder = new SolarEngineConfig.Builder();

        SolarEngineConfig config = configBuilder.build();
        SolarEngineManager.getInstance().initialize(mActivity.getApplicationContext(), appKey, userKey, config);
        SolarEngineManager.getInstance().setChannel(channelName);

        JSONObject userProperties = new JSONObject();
        try {
            userProperties.put("Language", Locale.getDefault().getLanguage());
            userProperties.put("channel", channelName);
            // The preinstall check is stored as a JSON boolean here.
            userProperties.put("if_preload", MOMUtil.checkPreinstallApp(activity.getPackageName()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A failed put is caught, and userInit still runs with the properties added so far.
        SolarEngineManager.getInstance().userInit(userProperties);

        isInit = true;
    }

    @Override
    public void reportEvent(String eventName, HashMap<String, Object> paramMap) {
        if (!isInit) return;

        if(isDebug)
            Log.i(TOP_TAG, "[" + TAG + " - " + "reportEvent] EventId: " + eventName + " " + paramMap.toString());

        JSONObject parameters = new JSONObject();

        // Values go into the JSONObject unchanged. A JSONException, such as one raised by a NaN
        // double, stops the copy, but userUpdate still runs with the entries copied so far.
        if(eventName.equalsIgnoreCase("UserProperty")) {
            try {
                for (Map.Entry<String, Object> item: paramMap.entrySet()) {
                    parameters.put(item.getKey(), item.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SolarEngineManager.getInstance().userUpdate(parameters);
        } else {
            try {
                // iap is checked before iaa, so a map holding both is tracked only as a purchase.
                if(paramMap.containsKey("iap")) {
                    JSONObject iapParams = new JSONObject(paramMap.get("iap").toString());
                    parameters.put("item_id", iapParams.getString("item"));
                    parameters.put("transaction_id", iapParams.getString("orderId"));
                    parameters.put("currency", iapParams.getString("currency"));
                    parameters.put("value", iapParams.getDouble("amount"));

                    // The item string fills two arguments, and the remaining fixed arguments are
                    // 1, 1 and an empty string; the whole iap JSON goes last.
                    SolarEngineManager.getInstance().track(
                            iapParams.getString("orderId"),
                            iapParams.getDouble("amount"),
                            iapParams.getString("currency"),
                            "googlepay",
                            iapParams.getString("item"),
                            iapParams.getString("item"),
                            1,
                            1,
                            "",
                            iapParams
                    );
                } else if(paramMap.containsKey("iaa")) {
                    JSONObject iaaParams = new JSONObject(paramMap.get("iaa").toString());
                    parameters.put("ad_platform", iaaParams.getString("sdk"));
                    parameters.put("ad_source", iaaParams.getString("ad_network"));
                    parameters.put("ad_format", iaaParams.getString("ad_type"));
                    parameters.put("ad_unit_name", iaaParams.getString("ad_unit_name"));
                    parameters.put("currency", iaaParams.getString("currency"));
                    parameters.put("value", iaaParams.getDouble("revenue"));

                    // Revenue is multiplied by 1000 before it is passed, so 0.0025 becomes 2.5.
                    // Currency is always USD, whatever the iaa currency field holds.
                    SolarEngineManager.getInstance().track(
                            iaaParams.getString("ad_network"),
                            iaaParams.getString("sdk"),
                            getAdType(iaaParams.getString("ad_type")),
                            iaaParams.optString("sdk_app_id", ""),
                            iaaParams.optString("ad_unit_id", iaaParams.getString("ad_unit_name")),
                            iaaParams.getDouble("revenue") * 1000.0,
                            "USD",
                            true,
                            iaaParams
                    );
                } else {
                    for (Map.Entry<String, Object> item: paramMap.entrySet()) {
                        parameters.put(item.getKey(), item.getValue());
                    }
                    SolarEngineManager.getInstance().track(eventName, parameters);
                }
            } catch (JSONException e) {
                // Any missing or wrongly typed JSON field skips the track call for that event.
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps an ad_type string to the int ad type
     * @param type ad_type string
     * @return adType:int
     */
    private int getAdType(String type) {
        // Matching ignores case, so "interstitial" gives 3. Any unlisted type, such as "Native",
        // gives 0.
        if (type.equalsIgnoreCase("RewardVideo") || type.equalsIgnoreCase("Rewarded")) {
            return 1;
        } else if (type.equalsIgnoreCase("Splash")) {
            return 2;
        } else if (type.equalsIgnoreCase("Inter") || type.equalsIgnoreCase("Interstitial")) {
            return 3;
        } else if (type.equalsIgnoreCase("Banner")) {
            return 5;
        } else {
            return 0;
        }
    }

    public String analyticsName(){
        return TAG;
    }
}
