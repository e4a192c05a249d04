package com.google.android.play.core.appupdate;

/**
 * Stand-in for Play in-app updates (the app store, not rebuilt here): the kind of update to start.
 */
public class AppUpdateOptions {
    public static Builder newBuilder(int appUpdateType) {
        return new Builder();
    }

    public static class Builder {
        public AppUpdateOptions build() {
            return new AppUpdateOptions();
        }
    }
}
