// Stand-in for Play Billing's ProductDetails: a one-time product and its price.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String id;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String id, long micros, String currency) {
        this.id = id;
        this.offer = new OneTimePurchaseOfferDetails(micros, currency);
    }

    public String getProductId() {
        return id;
    }

    /**
     * Never null in this stub, unlike Play Billing, which gives null for products that are not
     * one-time purchases.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long micros;
        private final String currency;

        OneTimePurchaseOfferDetails(long micros, String currency) {
            this.micros = micros;
            this.currency = currency;
        }

        public String getPriceCurrencyCode() {
            return currency;
        }

        public long getPriceAmountMicros() {
            return micros;
        }
    }
}
