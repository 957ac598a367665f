package billing

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

// Told by BillingManager about the billing connection, the product details and the purchases
interface BillingCallback {
    fun onBillingConnected()

    fun onProductDetails(productDetailsList: List<ProductDetails>)

    fun onPurchasesUpdated(purchases: List<Purchase>)
}
