/*
 * Sends events to Firebase Analytics and keeps running ad-revenue totals on the device.
 * initAnalytics sets up Firebase, App Check with Play Integrity, user properties and Remote
 * Config, and only after that does reportEvent act. A UserProperty event sets Firebase user
 * properties. An event with an iaa entry is logged as ad revenue and passed to cacheRevenue, which
 * feeds the daily tier events (thresholds from Remote Config) and three fixed-step accumulators.
 * Any other event is logged with its map copied into a Bundle.
 */
package com.dorrimex.analytics.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.dorrimex.MOMUtil;
import com.dorrimex.analytics.AnalyticsManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class GoogleAdapter extends AnalyticsBaseAdapter {
    static
    {
        AnalyticsManager.ins().addAdapter(new GoogleAdapter());
    }

    private static final String TAG = "Google";
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Storage keys for the one-day revenue total and for its last write time in milliseconds; both
     * are read and written through MOMUtil.
     */
    private static final String CUM_REVENUE_KEY = "one_day_cum_revenue";
    private static final String CUM_REVENUE_UPDATE_AT_KEY = "one_day_cum_revenue_updated_at";
    /**
     * A top-10 threshold at or below this value switches off every tier event.
     */
    private static final double DEFAULT_VALUE_FOR_DOUBLE = 0.0;

    @Override
    public void initAnalytics(Activity activity, String channelName) {
        super.initAnalytics(activity, channelName);

        if(isDebug)
            Log.i(TOP_TAG, "[" + TAG + "] Init Analytics");

        // FirebaseApp is initialized before the App Check and Analytics instances are fetched.
        FirebaseApp.initializeApp(activity);

        FirebaseAppCheck firebaseAppCheck = FirebaseAppCheck.getInstance();
        firebaseAppCheck.installAppCheckProviderFactory(
                PlayIntegrityAppCheckProviderFactory.getInstance());

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
        mFirebaseAnalytics.setUserProperty("Language", Locale.getDefault().getLanguage());
        // User property values are strings here, so the boolean check is sent as "true" or
        // "false".
        mFirebaseAnalytics.setUserProperty("if_preload", MOMUtil.checkPreinstallApp(mActivity.getPackageName()) ? "true" : "false");
        mFirebaseAnalytics.setUserProperty("channel", channelName);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Sets a minimum Remote Config fetch interval of 3600 seconds. The thresholds read later
        // are whatever values Remote Config has active at that time.
        FirebaseRemoteConfigSettings fcSetting = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(fcSetting);

        isInit = true;
    }

    @Override
    public void reportEvent(String eventName, HashMap<String, Object> paramMap) {
        if (!isInit) return;

        if(isDebug)
            Log.i(TOP_TAG, "[" + TAG + " - " + "reportEvent] EventId: " + eventName + " " + paramMap.toString());

        // Matched case-insensitively. Each value is turned into a string with toString, so an
        // Integer 3 becomes "3".
        if(eventName.equalsIgnoreCase("UserProperty")) {
            for (Map.Entry<String, Object> item: paramMap.entrySet()) {
                mFirebaseAnalytics.setUserProperty(item.getKey(), item.getValue().toString());
            }
        } else {
            Bundle parameters = new Bundle();

            // Fields of the iaa JSON are renamed into Firebase ad-revenue keys. In this branch the
            // other map entries are not copied.
            if(paramMap.containsKey("iaa")) {
                try {
                    JSONObject iaaParams = new JSONObject(paramMap.get("iaa").toString());

                    parameters.putString("ad_platform", iaaParams.getString("sdk"));
                    parameters.putString("ad_source", iaaParams.getString("ad_network"));
                    parameters.putString("ad_format", iaaParams.getString("ad_type"));
                    parameters.putString("ad_unit_name", iaaParams.getString("ad_unit_name"));
                    parameters.putString("currency", iaaParams.getString("currency"));
                    parameters.putDouble("value", iaaParams.getDouble("revenue"));

                    mFirebaseAnalytics.logEvent("Ad_Impression_Revenue", parameters);
                    mFirebaseAnalytics.logEvent("iaa_revenue", parameters);

                    // Totals are updated for every sdk, before the admob check below.
                    cacheRevenue(iaaParams.getDouble("revenue"));

                    // For admob the method ends after the two revenue events. For any other sdk,
                    // eventName becomes ad_impression and the same Bundle is logged a third time
                    // at the end.
                    if(iaaParams.getString("sdk").equalsIgnoreCase("admob")) return;

                    eventName = "ad_impression";
                } catch (Exception e) {
                    // If a field is missing, the exception is caught and flow still reaches the
                    // final logEvent. That call uses the original eventName and whatever keys were
                    // put before the failure.
                    e.printStackTrace();
                }
            } else {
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
            }


            mFirebaseAnalytics.logEvent(eventName, parameters);
        }
    }

    /**
     * Adds one impression's revenue to two kinds of stored totals: the one-day total and the three
     * counters in LogTaichiTroasFirebaseAdRevenueEvent. Stored values are float, so precision is
     * float precision.
     */
    private void cacheRevenue(double revenue)
    {
        // A missing timestamp reads as 0, the epoch, which formats to a past day, so the first
        // call also clears the total.
        Date record_time = new Date(MOMUtil.getLong(mActivity, CUM_REVENUE_UPDATE_AT_KEY, 0));
        long nowTime = System.currentTimeMillis();

        // A total last updated on an earlier day is dropped, so the day's tiers count that day's
        // revenue only.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // SimpleDateFormat uses the default time zone, so the day turns over at local midnight.
        if (!day.format(new Date(nowTime)).equals(day.format(record_time))) {
            MOMUtil.deleteDataforKey(mActivity, CUM_REVENUE_KEY);
        }

        // Reads 0 after a delete, so a new day starts from this impression alone: a stored 0.30
        // from yesterday plus 0.02 gives 0.02, not 0.32.
        float previous_one_day_cum_revenue = MOMUtil.getFloat(mActivity, CUM_REVENUE_KEY, 0f);
        float one_day_cum_revenue = (float) (previous_one_day_cum_revenue + revenue);
        MOMUtil.saveFloat(mActivity, CUM_REVENUE_KEY, one_day_cum_revenue);
        MOMUtil.saveLong(mActivity, CUM_REVENUE_UPDATE_AT_KEY, nowTime);

        // Both the before and after totals are passed, so a tier event fires only on the
        // impression that crosses its threshold.
        LogTaichiTcpaFirebaseAdRevenueEvent(previous_one_day_cum_revenue, one_day_cum_revenue);

        // The three accumulators are independent. An impression of 0.004 is added to all three,
        // and each one fires only when its own sum reaches its step.
        LogTaichiTroasFirebaseAdRevenueEvent(revenue, 0.01f, "Total_Ads_Revenue_001", "TaichiTroasCache");
        LogTaichiTroasFirebaseAdRevenueEvent(revenue, 0.05f, "Total_Ads_Revenue_005", "TaichiTroasCache_005");
        LogTaichiTroasFirebaseAdRevenueEvent(revenue, 0.10f, "Total_Ads_Revenue_01", "TaichiTroasCache_01");
    }

    private void LogTaichiTcpaFirebaseAdRevenueEvent(float previous_revenue, float current_revenue)
    {
        double revenue_top_10_threshold = mFirebaseRemoteConfig.getDouble("revenue_top_10_threshold");

        // Remote Config returns 0 for a key with no value, so an unset or non-positive top-10
        // threshold turns off all five tiers.
        if (revenue_top_10_threshold <= DEFAULT_VALUE_FOR_DOUBLE)
        {
            return;
        }

        double revenue_top_20_threshold = mFirebaseRemoteConfig.getDouble("revenue_top_20_threshold");
        double revenue_top_30_threshold = mFirebaseRemoteConfig.getDouble("revenue_top_30_threshold");
        double revenue_top_40_threshold = mFirebaseRemoteConfig.getDouble("revenue_top_40_threshold");
        double revenue_top_50_threshold = mFirebaseRemoteConfig.getDouble("revenue_top_50_threshold");

        // The three arrays run from the lowest tier to the highest and share indexes, so
        // thresholds[i] pairs with both event names at i.
        double[] thresholds = new double[]{
                revenue_top_50_threshold,
                revenue_top_40_threshold,
                revenue_top_30_threshold,
                revenue_top_20_threshold,
                revenue_top_10_threshold
        };

        String[] logEventStrings = new String[]{
                "revenue_one_day_top_50_percent",
                "revenue_one_day_top_40_percent",
                "revenue_one_day_top_30_percent",
                "revenue_one_day_top_20_percent",
                "revenue_one_day_top_10_percent"
        };

        String[] logAdLtvEventStrings = new String[]{
                "AdLTV_OneDay_Top50Percent",
                "AdLTV_OneDay_Top40Percent",
                "AdLTV_OneDay_Top30Percent",
                "AdLTV_OneDay_Top20Percent",
                "AdLTV_OneDay_Top10Percent",
        };

        for (int i = 0; i < 5; i++)
        {
            final double threshold = thresholds[i];

            // Every threshold crossed in one step fires. With top-50 at 0.5 and top-40 at 1.0,
            // going from 0.4 to 1.1 logs both tiers, and a later step from 1.1 to 1.3 logs none.
            if (previous_revenue < threshold && current_revenue >= threshold) {
                Bundle params = new Bundle();
                // The value sent is the threshold itself, not the running total.
                params.putDouble(FirebaseAnalytics.Param.VALUE, thresholds[i]);
                params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                mFirebaseAnalytics.logEvent(logEventStrings[i], params);

                mFirebaseAnalytics.logEvent(logAdLtvEventStrings[i], params);
            }
        }
    }

    private void LogTaichiTroasFirebaseAdRevenueEvent(final double additional_revenue, final float threshold,
            String eventName, String recuKey)
    {
        float previous_revenue_cache = MOMUtil.getFloat(mActivity, recuKey, 0f);
        float revenue_cache = (float) (previous_revenue_cache + additional_revenue);

        // Example with threshold 0.05 and a cached 0.03: revenue 0.025 makes 0.055, so 0.055 is
        // logged and the cache resets to 0 instead of keeping the 0.005 excess. Revenue 0.01
        // instead makes 0.04, which is just saved.
        if (revenue_cache >= threshold)
        {
            Bundle params = new Bundle();
            params.putDouble(FirebaseAnalytics.Param.VALUE, revenue_cache);
            params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
            mFirebaseAnalytics.logEvent(eventName, params);

            MOMUtil.saveFloat(mActivity, recuKey, 0f);
        }
        else
        {
            MOMUtil.saveFloat(mActivity, recuKey, revenue_cache);
        }
    }

    public String analyticsName(){
        return TAG;
    }
}
