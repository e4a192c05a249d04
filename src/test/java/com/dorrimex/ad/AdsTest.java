/*
 * Drives the launched app through MOM.ins() as the game would. For interstitial, rewarded, native,
 * float, box and banner ads, it checks which callback ids are answered to Unity, the events logged
 * under FirebaseAnalytics and the AdMob load that follows.
 */
package com.dorrimex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrimex.LaunchedApp;
import com.dorrimex.MOM;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends LaunchedApp {

    @Test
    public void interstitialAnswersItsIdsAndTheNextOneLoadsAfterClose() {
        launch();
        assertTrue(MOM.ins().isInterAdsReady("level"));
        // The first two ids are answered with "{}" and the third never is; after the close, the
        // last AdMob line is a new interstitial load.
        MOM.ins().showInterAds("level", 11, 12, 13);
        idle();
        assertEquals("{}", answer(11));
        assertEquals("{}", answer(12));
        assertTrue(sent("OnSendCallback 13").isEmpty());
        assertTrue(logs("FirebaseAnalytics").contains("logEvent interstitial_close Bundle[{}]"));
        List<String> adMob = logs("AdMob");
        assertTrue(adMob.get(adMob.size() - 1).startsWith("load InterstitialAd"));

        // A "splash" flag, in any case, reports splash_* instead.
        assertTrue(MOM.ins().isInterAdsReady("level"));
        MOM.ins().showInterAds("Splash", 14, 15, 16);
        idle();
        assertTrue(logs("FirebaseAnalytics").contains("logEvent splash_show Bundle[{}]"));
    }

    @Test
    public void rewardedVideoFinishesWithWhetherTheRewardWasEarned() {
        launch();
        assertTrue(MOM.ins().isVideoAdsReady("bonus"));
        MOM.ins().showVideoAds("bonus", 21, 22, 23);
        idle();
        assertEquals("{}", answer(21));
        assertEquals("{\"Status\":true}", answer(22));
        assertTrue(logs("FirebaseAnalytics").contains("logEvent video_close Bundle[{}]"));

        // The flag is static, so it is reset in finally to keep the early close out of later
        // tests; while it is set, the close answers Status false.
        RewardedAd.userClosesEarly = true;
        try {
            assertTrue(MOM.ins().isVideoAdsReady("bonus"));
            MOM.ins().showVideoAds("bonus", 24, 25, 26);
            idle();
            assertEquals("{\"Status\":false}", answer(25));
        } finally {
            RewardedAd.userClosesEarly = false;
        }
    }

    @Test
    public void nativeFloatAndBoxAreOffForAdMob() throws Exception {
        launch();
        MOM.ins().showNativeAds("n", "0|0|1|0.2", 41, 42, 43);
        MOM.ins().showFloatAds("f", "0|0.5|0.2|0.2", 44, 45, 46);
        MOM.ins().showBoxAds("b", "0.1|0.1|0.8|0.5", 47, 48, 49);
        // Lets real time pass, so that anything the timers would show has its chance before the
        // hides.
        waitReal(1200);
        MOM.ins().hideNativeAds();
        MOM.ins().hideFloatAds();
        MOM.ins().hideBoxAds();
        idle();
        assertTrue(sent("OnSendCallback 4").isEmpty());
        // No native_, float_ or box_ event may appear anywhere in the joined FirebaseAnalytics
        // log.
        assertFalse(logs("FirebaseAnalytics").toString().matches(".*(native|float|box)_.*"));
    }

    @Test
    public void pausedAppShowsNoBannerUntilResumed() throws Exception {
        launch();
        controller.pause();
        assertTrue(logs("Adjust").contains("onPause"));
        MOM.ins().showBannerAds("home", 51, 52, 53);
        // While the activity is paused, 1.3 seconds of real time bring no Ad.Banner event; after
        // resume, the same request is shown and id 51 is answered.
        waitReal(1300);
        assertTrue(sent("OnSendEvent Ad.Banner").isEmpty());
        controller.resume();
        waitReal(1300);
        assertEquals("{}", answer(51));
        MOM.ins().hideBannerAds();
        idle();
        assertEquals("{}", answer(52));
    }
}
