// Stand-in for Play Billing's Purchase (com.android.billingclient.api): the stand-in client never reports a purchase, so none is made here.
package com.android.billingclient.api;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    private int purchaseState;
    private String orderId;
    private String originalJson;
    private String purchaseToken;
    private boolean acknowledged;

    private Purchase() {
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
