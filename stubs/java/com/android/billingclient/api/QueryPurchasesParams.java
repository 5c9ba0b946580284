// Stand-in for Play Billing's QueryPurchasesParams.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final QueryPurchasesParams p = new QueryPurchasesParams();

        public Builder setProductType(String type) {
            p.type = type;
            return this;
        }

        public QueryPurchasesParams build() {
            // Missing type allowed; library's build throws.
            return p;
        }
    }
}
