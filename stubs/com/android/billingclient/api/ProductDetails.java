// Stand-in for Play Billing's ProductDetails (com.android.billingclient.api): the stand-in client never finds a product, so none is made here.
package com.android.billingclient.api;

public final class ProductDetails {

    private String productId;
    private OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    private ProductDetails() {
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    public static final class OneTimePurchaseOfferDetails {
        private String formattedPrice;

        private OneTimePurchaseOfferDetails() {
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
