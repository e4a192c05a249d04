package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK (a sign-in service and its app events, not reached from here): the logged-in user's token, with the
 * user's profile, kept as the current one until logout.
 */
public class AccessToken {
    private static AccessToken current;

    private final String token;
    final JSONObject user;

    public AccessToken(String token, JSONObject user) {
        this.token = token;
        this.user = user;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Memory only; the SDK persists it.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }
}
