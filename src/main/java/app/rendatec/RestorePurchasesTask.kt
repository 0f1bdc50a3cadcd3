/*
 * Connects the activity's billing manager, then asks it to restore purchases.
 */
package app.rendatec

internal class RestorePurchasesTask(
    private val activity: MainActivity,
) {
    fun run() {
        activity.billingManager.startConnection()
        activity.billingManager.restorePurchases()
    }
}
