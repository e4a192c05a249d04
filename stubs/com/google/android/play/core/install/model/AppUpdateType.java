package com.google.android.play.core.install.model;

/**
 * Stand-in for Play in-app updates (the app store, not rebuilt here): the kinds of update.
 */
public class AppUpdateType {
    public static final int IMMEDIATE = 1;
}
