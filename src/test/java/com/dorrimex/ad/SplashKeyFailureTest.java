package com.dorrimex.ad;

import static org.junit.Assert.assertEquals;

import com.dorrimex.LaunchedApp;
import com.dorrimex.MOMUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashKeyFailureTest extends LaunchedApp {

    @Test
    public void aFirstRunSplashThatFailsToLoadEnds() {
        // Key 3, the only one tried before the first init, has no fill.
        MOMUtil.saveDataforKey(RuntimeEnvironment.getApplication(), "AD_SPLASH_KEY", "splash-0|splash-1|splash-2||splash-4");
        launch();
        // The second adapter finishes at once, the first when its load fails.
        assertEquals(Arrays.asList("", ""), sent("OnSendEvent Ad.Splash"));
    }
}
