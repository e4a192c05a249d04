/*
 * Sends events to ThinkingData through the static TDAnalytics API, configured from manifest
 * meta-data. initAnalytics reads the app ID, the server and a user-property switch. If either of
 * the first two is empty it returns with isInit false, so reportEvent drops everything; otherwise
 * it sets user properties and auto-tracking. reportEvent applies UserProperty events as user
 * properties when the switch allows. Every other event is tracked, with purchase and ad-revenue
 * events renamed to fixed names.
 */
package com.dorrimex.analytics.adapter;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import cn.thinkingdata.analytics.TDAnalytics;

import com.dorrimex.MOMUtil;
import com.dorrimex.analytics.AnalyticsManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingDataAdapter extends AnalyticsBaseAdapter {
    static
    {
        AnalyticsManager.ins().addAdapter(new ThinkingDataAdapter());
    }

    private static final String TAG = "ThinkingData";
    /**
     * Starts true and stays true when the meta-data read throws before reaching the switch.
     */
    private boolean userPropertyEnable = true;

    @Override
    public void initAnalytics(Activity activity, String channelName) {
        super.initAnalytics(activity, channelName);

        if(isDebug)
            Log.i(TOP_TAG, "[" + TAG + "] Init Analytics");

        String appID = "";
        String server = "";
        try {
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // get(...).toString() throws for an absent key. The catch then leaves the later values
            // at their defaults, so a missing app ID also leaves the server empty and init stops
            // below.
            appID = applicationInfo.metaData.get("thinkingdata.sdk.appid").toString();
            server = applicationInfo.metaData.get("thinkingdata.sdk.server").toString();
            // Only a value of exactly 1, or no entry at all, enables user properties; 0 or 2
            // disables them.
            userPropertyEnable = applicationInfo.metaData.getInt("user.property.enable", 1) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(TextUtils.isEmpty(appID) || TextUtils.isEmpty(server)) {
            if(isDebug)
                Log.i(TOP_TAG, "[" + TAG + "] Init Failed - AppID:" + appID + " Server:"+ server);
            return;
        }

        TDAnalytics.init(activity, appID, server);
        JSONObject userProperties = new JSONObject();
        try {
            userProperties.put("Language", Locale.getDefault().getLanguage());
            userProperties.put("channel", channelName);
            userProperties.put("if_preload", MOMUtil.checkPreinstallApp(activity.getPackageName()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TDAnalytics.userSet(userProperties);

        // bit mask of all auto-track event types
        TDAnalytics.enableAutoTrack(63);

        // Set only after both checks pass, so a failed init keeps reportEvent a no-op.
        isInit = true;

        if(isDebug)
            Log.i(TOP_TAG, "[" + TAG + "] Init Success - DeviceID:" + TDAnalytics.getDeviceId());
    }

    @Override
    public void reportEvent(String eventName, HashMap<String, Object> paramMap) {
        if (!isInit) return;

        if(isDebug)
            Log.i(TOP_TAG, "[" + TAG + " - " + "reportEvent] EventId: " + eventName + " " + paramMap.toString());

        JSONObject parameters = new JSONObject();

        if(eventName.equalsIgnoreCase("UserProperty")) {
            // With the switch off, UserProperty events are dropped entirely rather than tracked as
            // ordinary events.
            if(userPropertyEnable) {
                try {
                    for (Map.Entry<String, Object> item: paramMap.entrySet()) {
                        parameters.put(item.getKey(), item.getValue());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                TDAnalytics.userSet(parameters);
            }
        } else {
            try {
                // iap takes precedence over iaa. Only the renamed JSON fields are sent, not the
                // rest of the map.
                if(paramMap.containsKey("iap")) {
                    JSONObject iapParams = new JSONObject(paramMap.get("iap").toString());
                    parameters.put("item_id", iapParams.getString("item"));
                    parameters.put("transaction_id", iapParams.getString("orderId"));
                    parameters.put("currency", iapParams.getString("currency"));
                    parameters.put("value", iapParams.getDouble("amount"));
                    eventName = "In_App_Purchase";
                } else if(paramMap.containsKey("iaa")) {
                    JSONObject iaaParams = new JSONObject(paramMap.get("iaa").toString());
                    parameters.put("ad_platform", iaaParams.getString("sdk"));
                    parameters.put("ad_source", iaaParams.getString("ad_network"));
                    parameters.put("ad_format", iaaParams.getString("ad_type"));
                    parameters.put("ad_unit_name", iaaParams.getString("ad_unit_name"));
                    parameters.put("currency", iaaParams.getString("currency"));
                    parameters.put("value", iaaParams.getDouble("revenue"));
                    eventName = "Ad_Impression";
                } else {
                    for (Map.Entry<String, Object> item: paramMap.entrySet()) {
                        parameters.put(item.getKey(), item.getValue());
                    }
                }
            } catch (JSONException e) {
                // A JSON failure is caught and track below still runs. Because each rename comes
                // after its puts, it may send the original name with a partial parameter set.
                e.printStackTrace();
            }
            TDAnalytics.track(eventName, parameters);
        }
    }

    public String analyticsName(){
        return TAG;
    }
}
