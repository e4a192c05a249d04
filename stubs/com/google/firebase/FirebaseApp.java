package com.google.firebase;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Firebase (its servers are not reached from here): the app keeps its context.
 */
public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        Log.i("Firebase", "initializeApp");
        instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    /**
     * Null before initializeApp; Firebase throws IllegalStateException instead.
     */
    public static FirebaseApp getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
