/*
 * Launches with no AD_FIRST_INIT saved, so the run counts as the first one, and checks the splash
 * events, which key is shown and that the first-run flag is saved afterwards.
 */
package com.dorrimex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrimex.LaunchedApp;
import com.dorrimex.MOMUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashFirstRunTest extends LaunchedApp {

    @Test
    public void firstRunShowsTheSplashOfTheFourthKeyOnce() {
        launch();
        // The second adapter finishes at once; the first shows splash-3, then closes.
        assertEquals(Arrays.asList("", "{}", ""), sent("OnSendEvent Ad.Splash"));
        // splash-3 is the fourth key, the only one tried before the first init.
        assertTrue(logs("AdMob").contains("show AppOpenAd splash-3"));
        assertTrue(logs("FirebaseAnalytics").contains("logEvent splash_show Bundle[{}]"));
        assertEquals("true", MOMUtil.loadDataforKey(activity, "AD_FIRST_INIT"));
    }
}
