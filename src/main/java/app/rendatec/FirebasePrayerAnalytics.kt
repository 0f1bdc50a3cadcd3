/*
 * Logs prayer events through FirebaseAnalyticsHelper and keeps a lifetime salah count in the
 * rendatec_prefs SharedPreferences file. logSalahCompleted logs the prayer, then bumps the
 * counter; at 25 a qualified flag is stored, a one-off event is logged and a user property is set,
 * after which counting stops.
 */
package app.rendatec

import android.content.Context

/** Firebase Analytics for prayer tracking. */
object FirebasePrayerAnalytics {

    private const val PRAYER_TRACKER_QUALIFY_THRESHOLD = 25
    private const val KEY_PRAYERS_LOGGED_LIFETIME = "fa_prayers_logged_lifetime"
    private const val KEY_PRAYER_TRACKER_QUALIFIED = "fa_prayer_tracker_qualified"

    fun logPrayerLogged(prayerName: String) {
        FirebaseAnalyticsHelper.internalLog("prayer_logged") {
            putString("prayer_name", prayerName)
        }
    }

    fun logQadhaLogged(prayerName: String?) {
        FirebaseAnalyticsHelper.internalLog("qadha_logged") {
            // A null name is sent as "unspecified", so the event always carries a prayer_name
            // parameter.
            putString("prayer_name", prayerName ?: "unspecified")
        }
        FirebaseAnalyticsHelper.internalSetUserProperty("qadha_logger", "true")
    }

    fun logAllFivePrayersCompleted() {
        FirebaseAnalyticsHelper.internalLog("all_5_prayers_completed", null)
        FirebaseAnalyticsHelper.internalSetUserProperty("salah_completionist", "true")
    }

    // --- PrayerTracker user qualification ---
    fun logSalahCompleted(context: Context, prayerName: String) {
        logPrayerLogged(prayerName)
        bumpPrayerCounterAndMaybeQualify(context)
    }

    private fun bumpPrayerCounterAndMaybeQualify(context: Context) {
        val prefs = context.getSharedPreferences(
            "rendatec_prefs", Context.MODE_PRIVATE
        )
        // Once the flag is set, the method returns early, so the counter freezes and qualification
        // cannot fire twice.
        if (prefs.getBoolean(KEY_PRAYER_TRACKER_QUALIFIED, false)) return

        val next = prefs.getInt(KEY_PRAYERS_LOGGED_LIFETIME, 0) + 1
        prefs.edit().putInt(KEY_PRAYERS_LOGGED_LIFETIME, next).apply()

        // Example: a stored 24 becomes 25 here and qualifies; earlier counts only persist the
        // increment.
        if (next >= PRAYER_TRACKER_QUALIFY_THRESHOLD) {
            prefs.edit().putBoolean(KEY_PRAYER_TRACKER_QUALIFIED, true).apply()
            FirebaseAnalyticsHelper.internalLog("prayer_tracker_qualified") {
                putInt("prayers_logged_at_qualify", next)
            }
            FirebaseAnalyticsHelper.internalSetUserProperty("prayer_tracker_user", "true")
        }
    }
}
