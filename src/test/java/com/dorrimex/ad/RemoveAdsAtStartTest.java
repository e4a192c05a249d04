/*
 * Saves AD_REMOVE as "true" before launching, as an earlier run would have. It then checks that
 * the start logs no banner, interstitial or app-open AdMob work, while the rewarded video still
 * loads.
 */
package com.dorrimex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrimex.LaunchedApp;
import com.dorrimex.MOMUtil;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsAtStartTest extends LaunchedApp {

    @Test
    public void aLaterStartReadsRemovedAdsBack() {
        MOMUtil.saveDataforKey(RuntimeEnvironment.getApplication(), "AD_REMOVE", "true");
        launch();
        String adMob = logs("AdMob").toString();
        assertFalse(adMob.contains("load AdView"));
        assertFalse(adMob.contains("load InterstitialAd"));
        assertFalse(adMob.contains("AppOpenAd"));
        // Rewarded videos are not removed.
        assertTrue(adMob.contains("load RewardedAd"));
        // Two Ad.Splash events with empty bodies, the same as when no splash is shown.
        assertEquals(Collections.nCopies(2, ""), sent("OnSendEvent Ad.Splash"));
    }
}
