/*
 * Forwards analytics events to the Facebook app events logger. Loading the class registers one
 * instance with AnalyticsManager. initAnalytics must then run to create the logger and set isInit,
 * because reportEvent drops every event until then. Each event's map is copied into a Bundle, and
 * a map with an iap entry is logged as a purchase instead of as a named event.
 */
package com.dorrimex.analytics.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.dorrimex.analytics.AnalyticsManager;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FacebookAdapter extends AnalyticsBaseAdapter {

    static
    {
        AnalyticsManager.ins().addAdapter(new FacebookAdapter());
    }

    private AppEventsLogger logger;
    private static final String TAG = "Facebook";

    @Override
    public void initAnalytics(Activity activity, String channelName) {
        super.initAnalytics(activity, channelName);

        if(isDebug)
            Log.i(TOP_TAG, "[" + TAG + "] Init Analytics");

        FacebookSdk.setIsDebugEnabled(isDebug);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        logger = AppEventsLogger.newLogger(mActivity.getApplicationContext());

        isInit = true;
    }

    @Override
    public void reportEvent(String eventName, HashMap<String, Object> paramMap) {
        if (!isInit) return;

        if(isDebug)
            Log.i(TOP_TAG, "[" + TAG + " - " + "reportEvent] EventId: " + eventName + " " + paramMap.toString());

        Bundle parameters = new Bundle();

        // Boxed Integer, Double, Float, Long and Boolean values keep their types in the Bundle.
        // Anything else, such as a Short 3 or a String, is stored through toString, so the Short
        // becomes "3".
        for (Map.Entry<String, Object> item: paramMap.entrySet()) {
            Object obj = item.getValue();
            if (obj instanceof Integer) {
                parameters.putInt(item.getKey(), (int) obj);
            } else if (obj instanceof Double) {
                parameters.putDouble(item.getKey(), (double) obj);
            } else if (obj instanceof Float) {
                parameters.putFloat(item.getKey(), (float) obj);
            } else if (obj instanceof Long) {
                parameters.putLong(item.getKey(), (long) obj);
            } else if (obj instanceof Boolean) {
                parameters.putBoolean(item.getKey(), (boolean) obj);
            } else {
                parameters.putString(item.getKey(), obj.toString());
            }
        }

        // With an iap entry, eventName is not used. Amount and currency come from that entry's
        // JSON text, e.g. {"amount":0.99,"currency":"USD"}, and the whole Bundle, including the
        // iap string itself, is sent as purchase parameters.
        if(paramMap.containsKey("iap")) {
            try {
                JSONObject iapParams = new JSONObject(paramMap.get("iap").toString());

                logger.logPurchase(
                        BigDecimal.valueOf(iapParams.getDouble("amount")),
                        Currency.getInstance(iapParams.getString("currency")),
                        parameters);
            } catch (Exception e) {
                // A missing JSON field or an unknown currency code throws and is caught here, so
                // that purchase is not logged at all.
                e.printStackTrace();
            }
        } else {
            logger.logEvent(eventName, parameters);
        }
    }

    public String analyticsName(){
        return TAG;
    }
}
