package app.rendatec

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Handles Google Play Billing for the RendaTec supporter subscription.
 *
 * Flow:
 * 1. [startConnection] opens the connection to Play Billing.
 * 2. Once connected, [queryProductDetails] fetches the live price from Play and
 *    [restorePurchases] re-checks existing subscriptions.
 * 3. [launchPurchaseFlow] opens Play's purchase sheet.
 * 4. [handlePurchaseUpdate] handles success: acknowledges the purchase and sets
 *    the local supported state.
 */
class BillingManager(private val context: Context) {

    /**
     * Used both to query details and to pick out matching purchases.
     */
    companion object {
        // Product ID of the supporter subscription in Google Play.
        const val PRODUCT_ID = "rendatec_supporter_yearly"
    }

    private var billingClient: BillingClient? = null
    private var productDetails: ProductDetails? = null

    // Live formatted price of the subscription; null until product details load.
    private val _formattedPrice = MutableStateFlow<String?>(null)
    /**
     * Stays null until details load and keeps its last value after a disconnect.
     */
    val formattedPrice: StateFlow<String?> = _formattedPrice.asStateFlow()

    /** Called when a purchase completes successfully. */
    var onPurchaseSuccess: (() -> Unit)? = null

    /** Called with a message if the purchase flow cannot start or fails. */
    var onPurchaseError: ((String) -> Unit)? = null

    // ── Connection ──────────────────────────────────────────────────────────

    /**
     * Opens a connection to Play Billing.
     */
    fun startConnection() {
        // Each call builds a new client and replaces the stored one. The listener routes every
        // purchase update to handlePurchaseUpdate.
        val client = BillingClient.newBuilder(context)
            .setListener { result, purchases -> handlePurchaseUpdate(result, purchases) }
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        billingClient = client

        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                // Both calls need a connected client, so they run only after a successful setup.
                // On failure, formattedPrice stays null.
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryProductDetails()
                    restorePurchases()
                }
            }

            override fun onBillingServiceDisconnected() {
                // With details cleared, launchPurchaseFlow reports an error and reconnects rather
                // than launching on a dropped connection.
                productDetails = null
            }
        })
    }

    /** Disconnects the billing client. */
    fun disconnect() {
        billingClient?.endConnection()
        // Until startConnection runs again, every billingClient?. call does nothing.
        billingClient = null
    }

    // ── Product details ──────────────────────────────────────────────────────

    // Formatted price of the first paid pricing phase of the first offer; falls
    // back to the last phase if no paid phase is found.
    private fun extractFormattedPrice(details: ProductDetails?): String? {
        // A zero-price phase such as a free trial is skipped, so the shown price is what the user
        // pays. If every phase is free, the last phase's price is shown.
        val offers = details?.subscriptionOfferDetails ?: return null
        val first = offers.firstOrNull() ?: return null
        val phases = first.pricingPhases.pricingPhaseList
        val paidPhase = phases.firstOrNull { it.priceAmountMicros > 0L }
        return (paidPhase ?: phases.lastOrNull())?.formattedPrice
    }

    private fun queryProductDetails() {
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                )
            )
            .build()

        // A non-OK result leaves the previous details and price in place. An empty list sets both
        // to null.
        billingClient?.queryProductDetailsAsync(params) { result, productDetailsList ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                productDetails = productDetailsList.firstOrNull()
                _formattedPrice.value = extractFormattedPrice(productDetails)
            }
        }
    }

    // ── Purchase flow ────────────────────────────────────────────────────────

    /**
     * Launches the Play Billing purchase sheet for the first subscription offer.
     */
    fun launchPurchaseFlow(activity: Activity) {
        val details = productDetails
        // Details are null before setup finishes, after a failed setup and after a disconnect.
        if (details == null) {
            // Product details not loaded yet: report it and reconnect.
            onPurchaseError?.invoke("Unable to connect to Google Play. Please try again.")
            startConnection()
            return
        }

        // Only the first offer is used. A product with no offers reports an error and launches
        // nothing.
        val offerToken = details.subscriptionOfferDetails
            ?.firstOrNull()
            ?.offerToken
            ?: run {
                onPurchaseError?.invoke("No subscription offer available.")
                return
            }

        val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details)
            .setOfferToken(offerToken)
            .build()

        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productDetailsParams))
            .build()

        // The outcome arrives later through the listener set in startConnection.
        billingClient?.launchBillingFlow(activity, flowParams)
    }

    // ── Purchase acknowledgement ─────────────────────────────────────────────

    private fun handlePurchaseUpdate(result: BillingResult, purchases: List<Purchase>?) {
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // A null purchase list with OK does nothing.
                purchases?.forEach { handlePurchase(it) }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                // User backed out; no action needed
            }
            else -> {
                // Every code other than OK and USER_CANCELED gets the same generic message.
                onPurchaseError?.invoke("Purchase failed. Please try again.")
            }
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // Pending purchases and purchases of other products are ignored.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return
        if (!purchase.products.contains(PRODUCT_ID)) return

        // Acknowledge the purchase before marking the app as supported
        if (!purchase.isAcknowledged) {
            val ackParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            // If acknowledgement fails, nothing is marked and no callback fires. restorePurchases
            // on a later connection can still mark the app supported.
            billingClient?.acknowledgePurchase(ackParams) { ackResult ->
                if (ackResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    SupportPromptManager.markSupported(context)
                    // Analytics are logged only on first acknowledgement, so a purchase delivered
                    // again after acknowledgement is not counted twice.
                    FirebaseAnalyticsHelper.logSupportPurchased()
                    onPurchaseSuccess?.invoke()
                }
            }
        } else {
            // Already acknowledged
            SupportPromptManager.markSupported(context)
            onPurchaseSuccess?.invoke()
        }
    }

    // ── Restore ──────────────────────────────────────────────────────────────

    /**
     * Silently queries for existing subscriptions and marks the app as
     * supported if an active one is found.
     */
    fun restorePurchases() {
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()

        billingClient?.queryPurchasesAsync(params) { result, purchases ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) return@queryPurchasesAsync
            if (purchases.isEmpty()) return@queryPurchasesAsync

            // Unlike handlePurchase, this neither acknowledges nor calls onPurchaseSuccess. It
            // also never clears the supported state when no subscription is found.
            val hasActiveSubscription = purchases.any { purchase ->
                purchase.products.contains(PRODUCT_ID) &&
                    purchase.purchaseState == Purchase.PurchaseState.PURCHASED
            }
            if (hasActiveSubscription) {
                SupportPromptManager.markSupported(context)
            }
        }
    }
}
