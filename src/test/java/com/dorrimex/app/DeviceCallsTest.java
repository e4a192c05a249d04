/*
 * Drives MOM's device calls through a launched activity. vibrator sets the shadow vibrator's
 * duration, the store-page call starts a VIEW intent for the app's listing, runFunction "LoadEnd"
 * sends no callback, and exit finishes the activity.
 */
package com.dorrimex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.dorrimex.LaunchedApp;
import com.dorrimex.MOM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceCallsTest extends LaunchedApp {

    @Test
    public void vibrateReviewLoadEndAndExit() {
        launch();
        // Only the first argument, 120, is asserted as the vibration length in milliseconds; the
        // second argument is not checked.
        MOM.ins().vibrator(120, 200);
        assertEquals(120, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        MOM.ins().review();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.dorrimex.nonogram.jigsaw", store.getDataString());

        MOM.ins().runFunction("LoadEnd", "", 1);
        idle();
        assertTrue(sent("OnSendCallback 1").isEmpty());

        MOM.ins().exit();
        idle();
        assertTrue(activity.isFinishing());
    }
}
