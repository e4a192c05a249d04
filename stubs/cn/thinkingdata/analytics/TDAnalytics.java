package cn.thinkingdata.analytics;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the ThinkingData SDK (an analytics server, not reached from here): what it would
 * send is logged under the tag "ThinkingData".
 */
public class TDAnalytics {
    private static final String DEVICE_ID = UUID.randomUUID().toString();

    public static void init(Context context, String appId, String serverUrl) {
        Log.i("ThinkingData", "init " + appId + " " + serverUrl);
    }

    public static void userSet(JSONObject properties) {
        Log.i("ThinkingData", "userSet " + properties);
    }

    public static void enableAutoTrack(int types) {
        Log.i("ThinkingData", "enableAutoTrack " + types);
    }

    public static String getDeviceId() {
        return DEVICE_ID;
    }

    public static void track(String eventName, JSONObject properties) {
        Log.i("ThinkingData", "track " + eventName + " " + properties);
    }
}
