/*
 * Forwards halal restaurant screen actions to FirebaseAnalyticsHelper as named events, and sends
 * null filter and certification values as "none". Restaurant views also feed one lifetime counter
 * in the rendatec_prefs SharedPreferences file. That counter drives two separate one-shot
 * milestones: an in-app review request at 5 views, and the halal_explorer_qualified event plus a
 * user property at 10. Each milestone keeps its own flag, and counting stops once both flags are
 * set.
 */
package app.rendatec

import android.app.Activity
import android.content.Context

/**
 * Halal restaurant events: view switching, cert links, tier explanation,
 * search, filters, favourites, additions and restaurant views.
 *
 * Restaurant views drive a one-shot review prompt (5 views) and the
 * halal_explorer_qualified beat (10 cumulative views).
 * Review-prompt trigger lives in bumpRestaurantViewedCounterAndMaybeQualify.
 */
object FirebaseHalalAnalytics {

    // ─── Counters (SharedPreferences) — drive review prompt + qualifying beats ───

    private const val KEY_RESTAURANT_VIEWS_LIFETIME = "fa_restaurant_views_lifetime"
    private const val KEY_HALAL_EXPLORER_QUALIFIED = "fa_halal_explorer_qualified"

    // ─── Review prompt — earned power user (>= 5 restaurant views) ───
    private const val KEY_REVIEW_PROMPT_RESTAURANT_FIRED = "fa_review_prompt_restaurant_fired"
    private const val REVIEW_PROMPT_RESTAURANT_THRESHOLD = 5

    private fun bumpRestaurantViewedCounterAndMaybeQualify(context: Context) {
        val prefs = context.getSharedPreferences("rendatec_prefs", Context.MODE_PRIVATE)
        val reviewFired = prefs.getBoolean(KEY_REVIEW_PROMPT_RESTAURANT_FIRED, false)
        val qualified = prefs.getBoolean(KEY_HALAL_EXPLORER_QUALIFIED, false)
        // Once both flags are true the view count is no longer written, so the stored value stays
        // where it was when the second flag was set.
        if (reviewFired && qualified) return  // both milestones already achieved
        val newLifetime = prefs.getInt(KEY_RESTAURANT_VIEWS_LIFETIME, 0) + 1
        prefs.edit().putInt(KEY_RESTAURANT_VIEWS_LIFETIME, newLifetime).apply()

        // One-shot in-app review prompt after 5 restaurant views; needs an Activity context.
        if (!reviewFired && newLifetime >= REVIEW_PROMPT_RESTAURANT_THRESHOLD) {
            // The fired flag is saved before the Activity check, so the prompt is tried only on
            // the first view that reaches 5. If that call's context is not an Activity, no review
            // is requested and later views do not retry.
            prefs.edit().putBoolean(KEY_REVIEW_PROMPT_RESTAURANT_FIRED, true).apply()
            (context as? Activity)?.let {
                InAppReviewManager.requestReview(it)
            }
        }

        // This is checked independently of the review branch. With a fresh counter, view 5
        // requests the review only, and view 10 sets this flag and logs views_at_qualify 10 along
        // with the halal_explorer user property.
        if (!qualified && newLifetime >= HALAL_EXPLORER_QUALIFY_THRESHOLD) {
            prefs.edit().putBoolean(KEY_HALAL_EXPLORER_QUALIFIED, true).apply()
            FirebaseAnalyticsHelper.internalLog("halal_explorer_qualified") {
                putInt("views_at_qualify", newLifetime)
            }
            FirebaseAnalyticsHelper.internalSetUserProperty("halal_explorer", "true")
        }
    }

    /**
     * It is declared after the function that reads it, but as a compile-time constant its position
     * does not matter.
     */
    private const val HALAL_EXPLORER_QUALIFY_THRESHOLD = 10

    // ─── ★ Value reveal ─────────────────────────────────────────────────────

    fun logHalalViewSwitched(from: String, to: String) {
        FirebaseAnalyticsHelper.internalLog("halal_view_switched") {
            putString("from", from)
            putString("to", to)
        }
    }

    // ─── Engagement / trust ────────────────────────────────────────────────

    fun logHalalCertLinkClicked(certBody: String, restaurantId: String) {
        FirebaseAnalyticsHelper.internalLog("halal_cert_link_clicked") {
            putString("cert_body", certBody)
            putString("restaurant_id", restaurantId)
        }
    }

    /** Engagement — halal tier explanation opened. */
    fun logHalalTierExplanationOpened() {
        FirebaseAnalyticsHelper.internalLog("halal_tier_explanation_opened")
    }

    fun logRestaurantSearch(query: String) {
        // Uses the event name search with a search_term parameter rather than a halal-specific
        // name, and sends the raw query text.
        FirebaseAnalyticsHelper.internalLog("search") {
            putString("search_term", query)
        }
    }

    fun logRestaurantFilterApplied(cuisine: String?, country: String?, verificationTier: String?) {
        // A null means no filter of that kind; it is sent as "none" so every event carries all
        // three parameters.
        FirebaseAnalyticsHelper.internalLog("restaurant_filter_applied") {
            putString("cuisine", cuisine ?: "none")
            putString("country", country ?: "none")
            putString("verification_tier", verificationTier ?: "none")
        }
    }

    fun logRestaurantFavourited(restaurantId: String, action: String) {
        FirebaseAnalyticsHelper.internalLog("restaurant_favourited") {
            putString("restaurant_id", restaurantId)
            putString("action", action)
        }
    }

    fun logRestaurantAdded(country: String, cuisine: String, isCertified: Boolean, certBody: String?) {
        FirebaseAnalyticsHelper.internalLog("restaurant_added") {
            putString("country", country)
            putString("cuisine", cuisine)
            putBoolean("is_certified", isCertified)
            putString("cert_body", certBody ?: "none")
        }
        // Set on every added restaurant, since no flag guards it.
        FirebaseAnalyticsHelper.internalSetUserProperty("restaurant_contributor", "true")
    }

    /** ★ Engagement — user opens a restaurant detail. Drives counter + review prompt. */
    fun logRestaurantViewed(context: Context, restaurantName: String, restaurantId: String, source: String) {
        FirebaseAnalyticsHelper.internalLog("restaurant_viewed") {
            putString("restaurant_name", restaurantName)
            putString("restaurant_id", restaurantId)
            putString("source", source)
        }
        // Runs after the event is logged, so restaurant_viewed is sent even when both milestones
        // are already reached.
        bumpRestaurantViewedCounterAndMaybeQualify(context)
    }
}
