package com.mbridge.msdk.out;

import android.content.Context;

/**
 * Stand-in for the Mintegral consent call: the network is not here, so it changes nothing.
 */
public class MBridgeSDKFactory {
    private static final MBridgeSDK SDK = new MBridgeSDK();

    public static MBridgeSDK getMBridgeSDK() {
        return SDK;
    }

    public static class MBridgeSDK {
        public void setConsentStatus(Context context, int status) {
        }
    }
}
