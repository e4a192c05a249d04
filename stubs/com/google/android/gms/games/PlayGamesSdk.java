package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Play Games Services (a sign-in service, not rebuilt here): starting it only logs.
 */
public class PlayGamesSdk {
    public static void initialize(Context context) {
        Log.i("PlayGames", "initialize");
    }
}
