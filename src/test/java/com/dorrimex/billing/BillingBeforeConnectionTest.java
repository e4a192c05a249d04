/*
 * Checks that billing requests made before init connects are not fulfilled early: the purchase
 * answers "" and no price event is sent. Once init runs, the queued price goes out as one
 * IAP.Update event. After that, consuming a product that was never bought answers "".
 */
package com.dorrimex.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.dorrimex.LaunchedApp;
import com.dorrimex.MOM;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingBeforeConnectionTest extends LaunchedApp {

    @Test
    public void pricesAskedBeforeTheConnectionAreSentOnceInitConnects() {
        launch();
        MOM.ins().purchases("{\"storeID\":\"early_coins\",\"type\":0}", 1);
        // Prices are given in micros, so 1500000 with USD formats as $1.50 in the event below.
        BillingClient.addProduct("early_coins", BillingClient.ProductType.INAPP, 1500000, "USD");
        MOM.ins().updatePrice("{\"early_coins\":1}");
        idle();
        assertEquals("", answer(1));
        assertTrue(sent("OnSendEvent IAP.Update").isEmpty());

        MOM.ins().init(2);
        idle();
        assertEquals(Collections.singletonList("{\"early_coins\":\"$1.50\"}"), sent("OnSendEvent IAP.Update"));
        // Connected, but nothing bought yet.
        MOM.ins().consumable("{\"storeID\":\"early_coins\",\"type\":0}", 3);
        idle();
        assertEquals("", answer(3));
        // The update check found no update to start.
        assertTrue(logs("AppUpdate").isEmpty());
    }
}
