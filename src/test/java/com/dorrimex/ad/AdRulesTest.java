/*
 * Checks one AdMob adapter, built on a bare activity, for the order in which its pipe-separated
 * keys are tried and for which ad kinds removed ads hold back. Each test sets key strings on
 * mConfigValue and calls a load method. It then compares the "load ..." lines logged under the
 * AdMob tag, in order, with the keys it expects. An empty entry in a key string fails to load,
 * which is how a test forces a key to be passed over.
 */
package com.dorrimex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorrimex.ad.adapter.AdBaseAdapter;
import com.dorrimex.ad.adapter.AdMobAdapter;
import com.dorrimex.ad.config.AdConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The key ladders and switches that one AdMob adapter's loads rest on. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    private Activity activity;
    private AdMobAdapter adapter;

    /**
     * Each test starts from an adapter that has a non-empty app id and has passed its first init,
     * so keys are tried from the first one unless a test clears that flag.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new AdMobAdapter();
        adapter.mConfigValue.appId = "app";
        adapter.setFirstInit(true);
        adapter.initAd(activity);
    }

    /**
     * Idles the main looper first, so that queued loads and the retries their failures start have
     * run. It then keeps only the AdMob lines that begin with "load ", in logging order, counted
     * from the start of the test.
     */
    private static List<String> loads() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> loads = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdMob")) {
            if (item.msg.startsWith("load ")) {
                loads.add(item.msg);
            }
        }
        return loads;
    }

    @Test
    public void aFailedKeyFallsToTheNextOneWithThreeKeysOrMore() {
        // Three entries: the two empty keys fail in turn, and the third, inter-2, loads and leaves
        // the interstitial ready.
        adapter.mConfigValue.interKey = "||inter-2";
        adapter.loadInterAds();
        assertEquals(Arrays.asList("load InterstitialAd ", "load InterstitialAd ", "load InterstitialAd inter-2"), loads());
        assertTrue(adapter.isInterReady());

        adapter.mConfigValue.bannerKey = "|banner-1|banner-2";
        adapter.loadBannerAds();
        // Index 4 comes after the three interstitial loads and the banner's failed empty first
        // key, so the banner has fallen through to banner-1.
        assertEquals("load AdView banner-1", loads().get(4));
    }

    @Test
    public void withFewerThanThreeKeysAFailureIsNotLadderedAtOnce() {
        // Two entries each: the empty first key fails, and inter-1 and reward-1 are not tried, so
        // only one load per kind is logged.
        adapter.mConfigValue.interKey = "|inter-1";
        adapter.mConfigValue.videoKey = "|reward-1";
        adapter.loadInterAds();
        adapter.loadRewardAds();
        assertEquals(Arrays.asList("load InterstitialAd ", "load RewardedAd "), loads());
        assertFalse(adapter.isInterReady());
    }

    @Test
    public void theFourthKeyIsTriedFirstBeforeTheFirstInitAndFallsBackToTheFirst() {
        adapter.setFirstInit(false);
        // Five entries with the fourth empty: that one is loaded first and fails, and the retry
        // run by the idle in loads() happens after the flag is set back, so it goes to reward-0.
        adapter.mConfigValue.videoKey = "reward-0|reward-1|reward-2||reward-4";
        adapter.loadRewardAds();
        // As the ad manager does once every first load has started.
        adapter.setFirstInit(true);
        assertEquals(Arrays.asList("load RewardedAd ", "load RewardedAd reward-0"), loads());
    }

    @Test
    public void removedAdsLoadNoBannerInterstitialOrSplash() throws Exception {
        final List<JSONObject> finished = new ArrayList<>();
        adapter.adSplashCallBack = new AdManager.AdCallBack() {
            public void onStart(JSONObject msg) {
            }

            public void onFinish(JSONObject msg) {
                finished.add(msg);
            }

            public void onClick(JSONObject msg) {
            }
        };
        // With ads removed, only the rewarded video logs a load; the splash load instead finishes
        // its callback once, with a null message.
        adapter.setRemoveAds(true);
        adapter.mConfigValue.bannerKey = "banner-0";
        adapter.mConfigValue.interKey = "inter-0";
        adapter.mConfigValue.splashKey = "splash-0";
        adapter.mConfigValue.videoKey = "reward-0";
        adapter.loadBannerAds();
        adapter.loadInterAds();
        adapter.loadSplashAds();
        adapter.loadRewardAds();
        assertEquals(Collections.singletonList("load RewardedAd reward-0"), loads());
        assertEquals(1, finished.size());
        assertNull(finished.get(0));
    }

    @Test
    public void adConfigTakesTheManifestKeysAndTurnsNativeFloatAndBoxOff() {
        AdMobAdapter configured = new AdMobAdapter();
        AdConfig.getIns().requestConfig(activity, Collections.<AdBaseAdapter>singletonList(configured));
        assertEquals("admob-app-placeholder", configured.mConfigValue.appId);
        assertEquals("inter-0|inter-1|inter-2|inter-3", configured.mConfigValue.interKey);
        assertTrue(configured.mConfigValue.bannerEnable);
        assertFalse(configured.mConfigValue.nativeEnable || configured.mConfigValue.floatEnable || configured.mConfigValue.boxEnable);
    }
}
