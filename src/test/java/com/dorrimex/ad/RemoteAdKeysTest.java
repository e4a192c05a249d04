/*
 * Feeds a remote config value for the interstitial keys through init(1). It checks that only the
 * part before '~' is saved under AD_INTER_KEY. It also checks that the load after the next
 * interstitial closes uses that ladder's first key, inter-remote-0, instead of the manifest's
 * keys.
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
public class RemoteAdKeysTest extends LaunchedApp {

    @Test
    public void remoteConfigAdKeysAreSavedAndUsedOnTheNextLoad() throws Exception {
        launch();
        initFetching("{\"admob_android_inter_id\":\"inter-remote-0|inter-remote-1~inter-preinstall-0\"}");
        // Not a preinstalled app: the part before '~' is kept.
        assertEquals("inter-remote-0|inter-remote-1", MOMUtil.loadDataforKey(activity, "AD_INTER_KEY"));
        assertTrue(MOM.ins().isInterAdsReady("level"));
        MOM.ins().showInterAds("level", 11, 12, 13);
        idle();
        List<String> adMob = logs("AdMob");
        assertEquals("load InterstitialAd inter-remote-0", adMob.get(adMob.size() - 1));
    }
}
