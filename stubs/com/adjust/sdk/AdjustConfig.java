package com.adjust.sdk;

import android.content.Context;

/**
 * Stand-in for the Adjust SDK (an analytics server, not reached from here): the app token, environment and tracker.
 */
public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";
    private final String appToken;
    private final String environment;
    private String defaultTracker;

    /**
     * The context is not kept, unlike the SDK's config.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setDefaultTracker(String defaultTracker) {
        this.defaultTracker = defaultTracker;
    }

    @Override
    public String toString() {
        return appToken + " " + environment + (defaultTracker != null ? " tracker " + defaultTracker : "");
    }
}
