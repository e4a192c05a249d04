package com.unity3d.ads.metadata;

import android.content.Context;

/**
 * Stand-in for the Unity Ads consent metadata: the ad network is not here, so nothing changes.
 */
public class MetaData {
    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
    }

    public void commit() {
    }
}
