/*
 * Saves AD_FIRST_INIT before launching, so the run counts as a later one. The splash then comes
 * from the first key, splash-0: it is shown once against two logged loads, and only the first of
 * the two Ad.Splash events carries "{}".
 */
package com.dorrimex.ad;

import static org.junit.Assert.assertEquals;

import com.dorrimex.LaunchedApp;
import com.dorrimex.MOMUtil;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashLaterRunTest extends LaunchedApp {

    @Test
    public void laterRunShowsOneSplashOfTheFirstKey() {
        MOMUtil.saveDataforKey(RuntimeEnvironment.getApplication(), "AD_FIRST_INIT", "true");
        launch();
        assertEquals(Arrays.asList("{}", ""), sent("OnSendEvent Ad.Splash"));
        assertEquals(1, Collections.frequency(logs("AdMob"), "show AppOpenAd splash-0"));
        assertEquals(2, Collections.frequency(logs("AdMob"), "load AppOpenAd splash-0"));
    }
}
