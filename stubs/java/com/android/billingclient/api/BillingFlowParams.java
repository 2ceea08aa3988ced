// Stand-in for Play Billing: the product that a purchase flow is for.
package com.android.billingclient.api;

public class BillingFlowParams {
    final String sku;
    final String skuType;

    private BillingFlowParams(String sku, String skuType) {
        this.sku = sku;
        this.skuType = skuType;
    }

    /** A new builder. */
    public static Builder h() {
        return new Builder();
    }

    public static class Builder {
        private String sku;
        private String skuType;

        /** Sets the product type. */
        public Builder b(String type) {
            this.skuType = type;
            return this;
        }

        /** Sets the product id. */
        public Builder a(String sku) {
            this.sku = sku;
            return this;
        }

        /** Builds the params. */
        public BillingFlowParams a() {
            return new BillingFlowParams(sku, skuType);
        }
    }
}
