/*
 * Initializes the Play Games SDK when the process starts and passes memory-trim signals on to the
 * shared MOM instance.
 */
package com.dorrimex;

import android.app.Application;

import com.google.android.gms.games.PlayGamesSdk;

public class MOMApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PlayGamesSdk.initialize(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        MOM.ins().onTrimMemory(level);
    }
}
