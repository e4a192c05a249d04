package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Google Play Billing (a billing service, not rebuilt here): a product the store sells; a
 * subscription has one offer with one pricing phase, other products a one-time price.
 */
public class ProductDetails {
    private final String productId;
    final String productType;
    private final long priceMicros;
    private final String currency;

    ProductDetails(String productId, String productType, long priceMicros, String currency) {
        this.productId = productId;
        this.productType = productType;
        this.priceMicros = priceMicros;
        this.currency = currency;
    }

    public String getProductId() {
        return productId;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        if (!BillingClient.ProductType.SUBS.equals(productType)) {
            return null;
        }
        // A subscription always gets exactly one offer with one pricing phase here, where Play
        // Billing can list several offers and phases.
        return Collections.singletonList(new SubscriptionOfferDetails(new PricingPhase(priceMicros, currency), "offer-" + productId));
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            return null;
        }
        return new OneTimePurchaseOfferDetails(priceMicros, currency);
    }

    public static class PricingPhase {
        private final long priceMicros;
        private final String currency;

        PricingPhase(long priceMicros, String currency) {
            this.priceMicros = priceMicros;
            this.currency = currency;
        }

        public String getFormattedPrice() {
            // Always formats in the US locale here, while Play Billing returns the price already
            // formatted by the store.
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
            format.setCurrency(Currency.getInstance(currency));
            return format.format(priceMicros / 1000000.0);
        }

        public long getPriceAmountMicros() {
            return priceMicros;
        }

        public String getPriceCurrencyCode() {
            return currency;
        }
    }

    public static class OneTimePurchaseOfferDetails extends PricingPhase {
        OneTimePurchaseOfferDetails(long priceMicros, String currency) {
            super(priceMicros, currency);
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> list;

        PricingPhases(PricingPhase phase) {
            list = Collections.singletonList(phase);
        }

        public List<PricingPhase> getPricingPhaseList() {
            return list;
        }
    }

    public static class SubscriptionOfferDetails {
        private final PricingPhases phases;
        private final String offerToken;

        SubscriptionOfferDetails(PricingPhase phase, String offerToken) {
            phases = new PricingPhases(phase);
            this.offerToken = offerToken;
        }

        public PricingPhases getPricingPhases() {
            return phases;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
