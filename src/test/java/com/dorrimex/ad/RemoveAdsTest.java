/*
 * Turns ads off from Unity's side through updateAdsConfig, then checks the saved AD_REMOVE value
 * and that interstitial loading stops.
 */
package com.dorrimex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrimex.LaunchedApp;
import com.dorrimex.MOM;
import com.dorrimex.MOMUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest extends LaunchedApp {

    @Test
    public void removingAdsIsSavedAndStopsInterstitialLoads() {
        launch();
        MOM.ins().updateAdsConfig("{\"IsRemoveAds\":true}");
        idle();
        assertEquals("true", MOMUtil.loadDataforKey(activity, "AD_REMOVE"));

        // The interstitial loaded before still shows, but no next one loads after it closes.
        assertTrue(MOM.ins().isInterAdsReady("level"));
        MOM.ins().showInterAds("level", 11, 12, 13);
        idle();
        assertEquals("{}", answer(12));
        List<String> adMob = logs("AdMob");
        // In AdsTest the last AdMob line after a close is a new load; here it is the show itself,
        // so no reload was logged.
        assertTrue(adMob.get(adMob.size() - 1).startsWith("show InterstitialAd"));
    }
}
