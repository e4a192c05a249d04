/*
 * Runs purchases through MOM after setUp launches the app and calls init to connect. sell
 * registers a product with BillingClient, asks MOM for its price, and returns the order JSON that
 * the purchase calls take. A purchase is paid only when a payment has been staged, is reported to
 * several analytics logs, and stays owned until consumed. A subscription is acknowledged by the
 * first check, and queryPurchases lists unacknowledged in-app products once.
 */
package com.dorrimex.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.dorrimex.LaunchedApp;
import com.dorrimex.MOM;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Purchases on the billing stand-in; each test sells its own products. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest extends LaunchedApp {

    @Before
    public void connect() {
        launch();
        MOM.ins().init(1);
        idle();
    }

    /**
     * The price is 1500000 micros, $1.50, and orderType becomes both the product's value in
     * updatePrice and the "type" of the returned order.
     */
    private static String sell(String productId, String type, int orderType) {
        BillingClient.addProduct(productId, type, 1500000, "USD");
        MOM.ins().updatePrice("{\"" + productId + "\":" + orderType + "}");
        idle();
        return "{\"storeID\":\"" + productId + "\",\"type\":" + orderType + "}";
    }

    @Test
    public void updatePriceSendsTheFormattedPricesOfKnownProducts() {
        BillingClient.addProduct("price_coins", BillingClient.ProductType.INAPP, 1500000, "USD");
        BillingClient.addProduct("price_vip", BillingClient.ProductType.SUBS, 4990000, "USD");
        MOM.ins().updatePrice("{\"price_coins\":1,\"price_vip\":2,\"price_unknown\":1}");
        idle();
        // price_unknown is not registered, so it gets no event, and each known product arrives in
        // its own IAP.Update.
        assertEquals(Arrays.asList("{\"price_coins\":\"$1.50\"}", "{\"price_vip\":\"$4.99\"}"), sent("OnSendEvent IAP.Update"));
    }

    @Test
    public void purchaseIsPaidOnlyWhenStagedAndAnOwnedOneCompletesAgain() {
        String gems = sell("buy_gems", BillingClient.ProductType.INAPP, 0);
        // An unknown product and a known product without a staged payment both answer "".
        MOM.ins().purchases("{\"storeID\":\"unknown\",\"type\":0}", 2);
        MOM.ins().purchases(gems, 3);
        idle();
        assertEquals("", answer(2));
        assertEquals("", answer(3));

        BillingClient.stagePayment("buy_gems");
        MOM.ins().purchases(gems, 4);
        idle();
        assertEquals("{\"payType\":\"googleplay\"}", answer(4));
        // The transaction id is matched only up to its "GPA.order-" prefix, because the rest is
        // not fixed by the test.
        assertTrue(logs("ThinkingData").toString().contains("track In_App_Purchase {\"item_id\":\"buy_gems\",\"transaction_id\":\"GPA.order-"));
        assertTrue(logs("Facebook").toString().contains("logPurchase 1.5 USD"));
        assertTrue(logs("Adjust").toString().contains("trackEvent tok_iap revenue 1.5 USD order GPA.order-"));

        // Not consumed yet: the store answers already owned, and the order completes again.
        MOM.ins().purchases(gems, 5);
        idle();
        assertEquals("{\"payType\":\"googleplay\"}", answer(5));

        // Consuming answers "{}". After that the product is no longer owned, and with no payment
        // staged again, the next purchase answers "".
        MOM.ins().consumable(gems, 6);
        idle();
        assertEquals("{}", answer(6));
        MOM.ins().purchases(gems, 7);
        idle();
        assertEquals("", answer(7));
    }

    @Test
    public void subscriptionReportsSubSuccessAndIsAcknowledgedByTheCheck() throws Exception {
        String vip = sell("sub_vip", BillingClient.ProductType.SUBS, 2);
        BillingClient.stagePayment("sub_vip");
        MOM.ins().purchases(vip, 2);
        idle();
        assertEquals("{\"payType\":\"googleplay\"}", answer(2));
        assertTrue(logs("FirebaseAnalytics").toString().contains("logEvent sub_success"));

        MOM.ins().checkSubscription("{\"storeID\":\"sub_vip\"}", 3);
        idle();
        // The first check acknowledges the subscription and lists it in Result. The second finds
        // nothing left to acknowledge, so Result is empty while IsAvailable stays true.
        JSONObject first = new JSONObject(answer(3));
        assertTrue(first.getBoolean("IsAvailable"));
        assertEquals("[\"sub_vip\"]", first.getJSONArray("Result").toString());
        MOM.ins().checkSubscription("{\"storeID\":\"sub_vip\"}", 4);
        idle();
        JSONObject second = new JSONObject(answer(4));
        assertTrue(second.getBoolean("IsAvailable"));
        assertEquals(0, second.getJSONArray("Result").length());

        // An unknown store ID answers "".
        MOM.ins().checkSubscription("{\"storeID\":\"unknown\"}", 5);
        idle();
        assertEquals("", answer(5));
    }

    @Test
    public void queryPurchasesListsTheUnacknowledgedInAppProductsAndConsumesThem() throws Exception {
        String key = sell("query_key", BillingClient.ProductType.INAPP, 1);
        String pass = sell("query_pass", BillingClient.ProductType.INAPP, 1);
        BillingClient.stagePayment("query_key");
        BillingClient.stagePayment("query_pass");
        MOM.ins().purchases(key, 2);
        idle();
        MOM.ins().purchases(pass, 3);
        idle();
        // A product that is not consumable is acknowledged instead.
        MOM.ins().consumable(pass, 4);
        idle();
        assertEquals("{}", answer(4));

        MOM.ins().queryPurchases("{}", 5);
        idle();
        // Only query_key, bought but neither consumed nor acknowledged, is listed. The first query
        // consumes it, so the second lists nothing.
        assertEquals("[\"query_key\"]", new JSONObject(answer(5)).getJSONArray("Result").toString());
        MOM.ins().queryPurchases("{}", 6);
        idle();
        assertEquals(0, new JSONObject(answer(6)).getJSONArray("Result").length());
    }
}
