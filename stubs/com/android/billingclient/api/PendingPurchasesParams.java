// Stand-in for Play Billing's PendingPurchasesParams (com.android.billingclient.api).
package com.android.billingclient.api;

public class PendingPurchasesParams {

    private PendingPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        /**
         * Never throws, whereas Play Billing's build throws unless enableOneTimeProducts was
         * called.
         */
        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
