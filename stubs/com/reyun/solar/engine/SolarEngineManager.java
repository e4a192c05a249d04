package com.reyun.solar.engine;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the SolarEngine SDK (an analytics server, not reached from here): what it would send is logged
 * under the tag "SolarEngine".
 */
public class SolarEngineManager {
    private static final SolarEngineManager INSTANCE = new SolarEngineManager();

    public static SolarEngineManager getInstance() {
        return INSTANCE;
    }

    private static void log(String message) {
        Log.i("SolarEngine", message);
    }

    public void preInit(Context context, String appKey) {
        log("preInit " + appKey);
    }

    public void initialize(Context context, String appKey, String userId, SolarEngineConfig config) {
        log("initialize " + appKey + " " + userId);
    }

    public void setChannel(String channel) {
        log("setChannel " + channel);
    }

    public void userInit(JSONObject properties) {
        log("userInit " + properties);
    }

    public void userUpdate(JSONObject properties) {
        log("userUpdate " + properties);
    }

    public void track(String eventName, JSONObject properties) {
        log("track " + eventName + " " + properties);
    }

    /**
     * productName, productNum, payStatus and failReason are taken but left out of the logged line.
     */
    public void track(String orderId, double amount, String currency, String payType, String productId, String productName, int productNum, int payStatus, String failReason, JSONObject properties) {
        log("track purchase " + orderId + " " + amount + " " + currency + " " + payType + " " + productId + " " + properties);
    }

    /**
     * adNetworkAppId and rendered are taken but left out of the logged line.
     */
    public void track(String adNetwork, String mediation, int adType, String adNetworkAppId, String adUnitId, double ecpm, String currency, boolean rendered, JSONObject properties) {
        log("track impression " + adNetwork + " " + mediation + " " + adType + " " + adUnitId + " " + ecpm + " " + currency + " " + properties);
    }
}
