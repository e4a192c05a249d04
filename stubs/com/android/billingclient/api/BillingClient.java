/*
 * The store here is a set of static lists shared by every client and filled only by addProduct and
 * stagePayment, unlike Play Billing, which gets products and purchases from the Play Store.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Google Play Billing (a billing service, not rebuilt here): it connects with OK and answers on the
 * main looper. It knows no products and no purchases, so every purchase ends unpaid (USER_CANCELED),
 * unless a test's own call adds a product (addProduct) and a payment for it (stagePayment). A paid
 * product stays owned until it is consumed; acknowledging marks it.
 */
public class BillingClient {
    private static final List<ProductDetails> PRODUCTS = new ArrayList<>();
    private static final List<String> PAYMENTS = new ArrayList<>();
    private static final List<Purchase> OWNED = new ArrayList<>();
    private static int orders = 0;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For a test: the store sells this product from now on. */
    public static void addProduct(String productId, String productType, long priceMicros, String currency) {
        PRODUCTS.add(new ProductDetails(productId, productType, priceMicros, currency));
    }

    /** For a test: the user pays for the next purchase of this product. */
    public static void stagePayment(String productId) {
        PAYMENTS.add(productId);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        post(new Runnable() {
            @Override
            public void run() {
                // Always OK here, and onBillingServiceDisconnected is never called, unlike Play
                // Billing, which can fail to connect or lose the service.
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (ProductDetails details : PRODUCTS) {
                if (details.getProductId().equals(product.productId) && details.productType.equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
            }
        });
    }

    /**
     * No purchase screen is shown here. The outcome is chosen at once from staged payments, and
     * the returned result is always OK, unlike Play Billing, whose result can report an error.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        final List<Purchase> paid = new ArrayList<>();
        final int code;
        if (!owned(details.getProductId(), details.productType).isEmpty()) {
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
        } else if (PAYMENTS.remove(details.getProductId())) {
            orders++;
            paid.add(new Purchase(details.getProductId(), details.productType, "GPA.order-" + orders, "token-" + orders));
            OWNED.addAll(paid);
            code = BillingResponseCode.OK;
        } else {
            code = BillingResponseCode.USER_CANCELED;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(code), code == BillingResponseCode.OK ? paid : null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    private static List<Purchase> owned(String productId, String productType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : OWNED) {
            if ((productId == null || purchase.getProducts().contains(productId)) && purchase.productType.equals(productType)) {
                list.add(purchase);
            }
        }
        return list;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final List<Purchase> list = owned(null, params.productType);
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        boolean found = false;
        for (Iterator<Purchase> it = OWNED.iterator(); it.hasNext(); ) {
            if (it.next().getPurchaseToken().equals(params.purchaseToken)) {
                it.remove();
                found = true;
            }
        }
        final int code = found ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(new BillingResult(code), params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : OWNED) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                code = BillingResponseCode.OK;
            }
        }
        final BillingResult result = new BillingResult(code);
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Does nothing here, while Play Billing's build throws unless pending purchases were
         * enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }
}
