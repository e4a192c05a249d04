package com.google.android.play.core.install.model;

/**
 * Stand-in for Play in-app updates (the app store, not rebuilt here): whether an update is available.
 */
public class UpdateAvailability {
    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;
}
