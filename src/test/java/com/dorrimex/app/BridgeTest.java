/*
 * Checks that once a MOMBridge is set as MOM's callback, the answers to signIn, signOut and init,
 * and the events that init raises, reach the bridge's two methods instead of being logged. Each
 * delivery is flattened into one string, so both its order and its content can be asserted.
 */
package com.dorrimex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrimex.LaunchedApp;
import com.dorrimex.MOM;
import com.dorrimex.MOMBridge;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends LaunchedApp {

    @Test
    public void aBridgeGetsTheCallbacksAndEventsInsteadOfUnity() {
        launch();
        // The log is cleared after launch, so the final empty-log check only sees what the three
        // calls below produce.
        ShadowLog.clear();
        final List<String> received = new ArrayList<>();
        MOM.ins().setCallback(new MOMBridge() {
            @Override
            public void onCallback(int cb, String result) {
                received.add(cb + " " + result);
            }

            @Override
            public void onEvent(String name, String params) {
                received.add(name + " " + params);
            }
        });
        MOM.ins().signIn("Twitter", 1);
        MOM.ins().signOut(2);
        MOM.ins().init(3);
        idle();
        assertEquals("1 ", received.get(0));
        assertEquals("2 {\"Status\":true}", received.get(1));
        // The init event is matched with contains because only the first two positions are fixed,
        // by the sign-in and sign-out answers.
        assertTrue(received.contains("IAP.DRM "));
        assertTrue(logs("Unity").isEmpty());
    }
}
