package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): a banner size in dp; the anchored adaptive banner is 50 dp high.
 */
public class AdSize {
    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Fixed 50 dp; AdMob derives the height from the width.
        return new AdSize(width, 50);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
