/*
 * Keeps one process-wide billing client for a single in-app product. It connects on creation and
 * reconnects when a request arrives while disconnected. After each successful connection it
 * queries owned purchases, restores cached product details from shared preferences, then queries
 * fresh details, saves them and queries purchases again. Purchases in the PURCHASED state are
 * kept, immediately if already acknowledged or after a successful acknowledgement. Purchase
 * results update PremiumManager, and purchase, product and connection events reach registered
 * BillingCallback listeners on the main thread. Connection flags, product caches and the purchase
 * list are mutable fields shared between the public calls and the billing callbacks.
 */
package billing

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.Log

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.blankj.utilcode.util.GsonUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import com.google.gson.Gson

import com.android.billingclient.api.PurchasesUpdatedListener
import com.utility.SharedPreference as SharedPrefs

// Singleton wrapper around the billing client for the premium in-app product
class BillingManager(
        private val context: Context
) : PurchasesUpdatedListener {

    companion object {
        /**
         * Volatile so the first read in getInstance, made outside the lock, sees an instance fully
         * published by another thread.
         */
        @Volatile
        @SuppressLint("StaticFieldLeak")
        private var instance: BillingManager? = null

        /**
         * Double-checked locking: the unlocked read skips synchronization once created, and the
         * re-read inside the lock stops two racing threads from each building a client. Only the
         * application context is stored, and the context passed on later calls is ignored.
         */
        @JvmStatic
        fun getInstance(context: Context): BillingManager {
            var billingManager = instance
            if (billingManager == null) {
                synchronized(this) {
                    billingManager = instance
                    if (billingManager == null) {
                        billingManager = BillingManager(context.applicationContext).also {
                            instance = it
                        }
                    }
                }
            }
            // The local var is assigned inside the synchronized lambda, so no smart cast applies;
            // it is non-null on every path by this point.
            return billingManager!!
        }
    }

    // True while a connection attempt is in progress
    private var connecting: Boolean = false
    // True once the billing service is connected
    private var connected: Boolean = false

    // false while ProductDetails are being reloaded, true once the query has returned (default: true)
    private var needsRefresh: Boolean = true

    private var billingMode = 0

    /**
     * Created in declaration order before the init block below, which uses it at once. Registering
     * this object as listener routes purchase-flow results to onPurchasesUpdated. Enabling pending
     * one-time purchases means a purchase may report PENDING, which handlePurchase ignores.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()

    /**
     * Filled together with productDetailsMap; the list keeps query order and duplicates, while the
     * map keeps the last entry per productId.
     */
    private val productDetailsList: MutableList<ProductDetails> = mutableListOf()

    private val productDetailsMap: MutableMap<String, ProductDetails> = mutableMapOf()

    // List of current purchases
    private val purchases: MutableList<Purchase> = mutableListOf()

    /**
     * Only declared and initialized here; nothing in this class reads or writes it.
     */
    private val pendingRequests: MutableList<Any> = mutableListOf()

    private val listeners: MutableList<BillingCallback> = mutableListOf()

    /**
     * Connecting here means simply obtaining the instance starts the billing setup.
     */
    init {
        startServiceConnection(null)
    }

    fun setBillingMode(billingMode: Int) {
        this.billingMode = billingMode
    }

    /**
     * Null is ignored and an equal listener is not added twice, so each listener gets one
     * notification per event.
     */
    fun addListener(listener: BillingCallback?) {
        listener?.let {
            if (!listeners.contains(it)) {
                listeners.add(it)
            }
        }
    }

    fun removeListener(listener: BillingCallback?) {
        listener?.let {
            listeners.remove(it)
        }
    }

    /**
     * Defers the flow until the client is connected, connecting first if needed.
     */
    fun launchPurchaseFlow(productDetails: ProductDetails, activity: Activity) {
        runWhenConnected {
            launchBillingFlow2(productDetails, activity)
        }
    }

    fun hasProductDetails(): Boolean {
        return productDetailsMap.isNotEmpty()
    }

    /**
     * Returns null for any id not loaded yet, e.g. before the first details query completes.
     */
    fun getProductDetails(product_id: String): ProductDetails? {
        return if (productDetailsMap.containsKey(product_id))
            productDetailsMap[product_id]
        else
            null
    }

    /**
     * Parse errors are swallowed and leave the caches as they were; the default of an empty JSON
     * array parses to an empty list, which clears both caches.
     */
    fun loadProductDetails() {
        try {
            val jsonStr = SharedPrefs.getString(context, "PREF_PRODUCT_DETAILS", "[]")
            val list = GsonUtils.fromJson(jsonStr, GsonUtils.getListType(ProductDetails::class.java)) as List<ProductDetails>?
            list?.let {
                productDetailsList.clear()
                productDetailsMap.clear()
                for (productDetails in it) {
                    productDetailsList.add(productDetails)
                    val productId: String = productDetails.productId
                    productDetailsMap[productId] = productDetails
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * needsRefresh stays false until onProductDetailsResponse sets it back to true.
     */
    fun reloadProductDetails() {
        needsRefresh = false
        productDetailsList.clear()
        productDetailsMap.clear()
        queryProductDetails()
    }

    fun queryPurchases() {
        runWhenConnected {
            doQueryPurchases()
        }
    }

    private fun queryProductDetails() {
        runWhenConnected {
            queryInAppProductDetails()
        }
    }

    // 1. Launch Purchase Flow to handle flow by Google Play
    private fun launchBillingFlow2(productDetails: ProductDetails, activity: Activity) {
        Log.d("BillingManager", "launchBillingFlow\nproductId: ${productDetails.productId}\nproductDetails: $productDetails")
        // Build params
        val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
        )

        // Exactly one product goes into each flow; its result arrives later through
        // onPurchasesUpdated.
        val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

        // Launch the purchase UI flow
        val responseResult = billingClient.launchBillingFlow(activity, billingFlowParams)
        // The debug message is logged only for non-OK codes.
        val debugMessage = if (responseResult.responseCode != BillingClient.BillingResponseCode.OK) responseResult.debugMessage else ""
        Log.d("BillingManager", "launchBillingFlow - Billing Result\nResponse code: ${responseResult.responseCode}" +
                (if (debugMessage.isNotEmpty()) "\nDebug Message: $debugMessage" else ""))
    }

    // 2. Process BillingResult from Result of handling flow by Google Play
    private fun processPurchasesUpdated(billingResult: BillingResult, purchaseList: List<Purchase>?) {
        // Needs both an OK code and a non-null list. After a query, purchases was cleared first,
        // so premium reflects only acknowledged purchases. E.g. one purchased but unacknowledged
        // item sets premium false here, then true once onAcknowledged succeeds.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchaseList != null) {
            for (purchase in purchaseList) {
                handlePurchase(purchase)
            }
            // Update is Purchased or not
            GlobalScope.launch(Dispatchers.Main) {
                PremiumManager.getInstance(context).setPremium(purchases.isNotEmpty())
                for (listener in listeners) {
                    listener.onPurchasesUpdated(purchases)
                }
            }
            // Logs the count at this point, before the main-thread coroutine has run.
            Log.d("BillingManager", "onPurchasesUpdated - mPurchases + ${purchases.size}")
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            //User canceled the purchase
            Log.d("BillingManager", "onPurchasesUpdated - USER_CANCELED")
        } else {
            Log.d("BillingManager", "onPurchasesUpdated:\nCode: ${billingResult.responseCode} \nMessage: ${billingResult.debugMessage}")
        }
    }

    // 2.1 Handle the new Purchase from onPurchasesUpdatedListener
    private fun handlePurchase(purchase: Purchase) {
        // Only PURCHASED is handled; pending or other states add nothing to purchases.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            Log.d("BillingManager", "\n==============\nPURCHASED: ${purchase.orderId} \n==============\n${purchase.originalJson}")
            // Handle InApp purchase
            if (purchase.isAcknowledged) {
                purchases.add(purchase)
            } else {
                // Acknowledge the purchase
                val acknowledgePurchaseParams = com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()

                // The acknowledgement result arrives asynchronously, so the purchase is only
                // recorded in onAcknowledged.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult -> onAcknowledged(purchase, billingResult) }
            }
        }
    }

    private fun onAcknowledged(purchase: Purchase, billingResult: BillingResult) {
        // On a failed acknowledgement the purchase is not recorded and listeners are not told.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            purchases.add(purchase)
            GlobalScope.launch(Dispatchers.Main) {
                PremiumManager.getInstance(context).setPremium(true)
                // Notify the listeners of the updated purchases
                for (listener in listeners) {
                    listener.onPurchasesUpdated(purchases)
                }
            }
        }
    }

    // 3. Process ProductDetails result from Query ProductDetails
    private fun processProductDetails(billingResult: BillingResult, productDetailsResult: List<ProductDetails>?) {
        // On a non-OK code nothing is added, but listeners are still notified with the current
        // list, which is empty after reloadProductDetails cleared it.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && productDetailsResult != null) {
            for (productDetails in productDetailsResult) {
                productDetailsList.add(productDetails)
                val productId: String = productDetails.productId
                productDetailsMap[productId] = productDetails
                Log.d("BillingManager", "-\nproductId: ${productDetails.productId}" +
                        "\nProductDetails:\n$productDetails")
            }
        }
        GlobalScope.launch(Dispatchers.Main) {
            for (listener in listeners) {
                listener.onProductDetails(productDetailsList)
            }
        }
    }

    private fun queryInAppProductDetails() {
        // Query for Product Details API
        // to get details about the products
        val queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                mutableListOf(
                                QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("com.obralix.music.premium")
                                .setProductType("inapp")
                                .build())
                        )
                        .build()

        // The response goes to onProductDetailsResponse, which continues the refresh chain.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsResult -> onProductDetailsResponse(billingResult, productDetailsResult) }
    }

    private fun onProductDetailsResponse(billingResult: BillingResult, productDetailsResult: List<ProductDetails>) {
        Log.d("BillingManager", "queryInAppProductDetails\nResult code: ${billingResult.responseCode}" +
                "\nResult message: ${billingResult.debugMessage}")
        // Order matters: merge the results first so the saved cache includes them, then refresh
        // purchases.
        needsRefresh = true
        processProductDetails(billingResult, productDetailsResult)
        saveProductDetails()
        queryPurchases()
    }

    // 4. Query Purchases
    private fun doQueryPurchases() {
        val params = com.android.billingclient.api.QueryPurchasesParams.newBuilder()
                .setProductType("inapp")
        // Only in-app purchases are queried, matching the single product requested above.
        billingClient.queryPurchasesAsync(params.build()) { billingResult, purchaseList -> onQueryPurchasesResponse(billingResult, purchaseList) }
    }

    private fun onQueryPurchasesResponse(billingResult: BillingResult, purchaseList: List<Purchase>) {
        // Clearing first drops purchases no longer owned; if the query fails, the list stays empty
        // and premium state is not updated.
        purchases.clear()
        Log.d("BillingManager", "queryPurchasesAsync result")
        processPurchasesUpdated(billingResult, purchaseList)
    }

    // 5. Consume InApp purchases as Consumable
    fun consumeAllPurchases() {
        // Each consumed token triggers its own purchase re-query through onConsumeResponse.
        if (purchases.isNotEmpty()) {
            for (purchase: Purchase in purchases) {
                val purchaseToken = purchase.purchaseToken
                consumePurchase(purchaseToken)
            }
        }
    }

    private fun consumePurchase(purchaseToken: String) {
        val consumeParams =
                com.android.billingclient.api.ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build()
        // Consumption runs asynchronously, and the token echoed back in the callback is only
        // logged.
        billingClient.consumeAsync(consumeParams) { billingResult, outToken -> onConsumeResponse(billingResult, outToken) }
    }

    private fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        // Logged whatever the response code, and purchases are re-queried either way.
        Log.d("BillingManager", "consumeAsync:\nbillingResult: ${billingResult.responseCode}" +
                "\npurchaseToken: $purchaseToken")
        // Re-query purchases after consuming
        queryPurchases()
    }

    // 6. Save ProductDetails to Preferences
    private fun saveProductDetails() {
        try {
            val gson = Gson()
            // Serializes the whole list, so the stored cache mirrors what loadProductDetails
            // restores; failures are swallowed.
            val productDetailsJson = gson.toJson(productDetailsList)
            SharedPrefs.setString(context, "PREF_PRODUCT_DETAILS", productDetailsJson)
        } catch (e: Exception) {
        }
    }

    // 7. Purchases updated callback
    // Use to process result of purchase
    override fun onPurchasesUpdated(billingResult: BillingResult, purchaseList: List<Purchase>?) {
       Log.d("BillingManager", "onPurchasesUpdated: ${purchaseList?.size}")
        // Purchase-flow results take the same path as query results, but without clearing
        // purchases first.
        processPurchasesUpdated(billingResult, purchaseList)
    }

    // 8. Start BillingClient
    private fun startServiceConnection(callback: Runnable?) {
        // A call made while a connection attempt is pending returns without running its callback.
        if (connecting) {
            // NOTE: Prevent multi connecting
            return
        }
        if (connected) {
            callback?.run()
        }
        // Set before startConnection so calls arriving before setup finishes hit the guard above.
        connecting = true
        billingClient.startConnection(object : com.android.billingclient.api.BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Cleared on every setup result, so a failed setup lets the next request retry.
                connecting = false
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready.
                    // You can query purchases here.
                    connected = true
                    Log.d("BillingManager", "Billing Service Connected")
                    // Runs the deferred request first, then refreshes purchases and product
                    // details.
                    callback?.run()
                    queryPurchases()
                    loadProductDetails()
                    // Clears the caches restored on the line above and requests fresh details.
                    reloadProductDetails()
                    GlobalScope.launch(Dispatchers.Main) {
                        for (listener in listeners) {
                            listener.onBillingConnected()
                        }
                    }
                }
            }

            // Resetting both flags makes the next runWhenConnected call start a new connection.
            override fun onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to Google Play by calling
                // the startConnection() method.
                connecting = false
                connected = false
                Log.d("BillingManager", "Billing Service Disconnected")
            }
        })
    }

    /**
     * Connected requests run on the calling thread; otherwise the runnable waits for setup to
     * finish.
     */
    private fun runWhenConnected(runnable: Runnable) {
        if (connected) {
            runnable.run()
        } else {
            startServiceConnection(runnable)
        }
    }
}
