package com.google.firebase.appcheck;

import android.util.Log;

import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;

/**
 * Stand-in for Firebase App Check (a server): installing a provider only logs.
 */
public class FirebaseAppCheck {
    /**
     * A new object per call, unlike Firebase, which returns one shared instance.
     */
    public static FirebaseAppCheck getInstance() {
        return new FirebaseAppCheck();
    }

    public void installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory factory) {
        Log.i("Firebase", "installAppCheckProviderFactory");
    }
}
