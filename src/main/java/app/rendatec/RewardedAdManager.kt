package app.rendatec

import android.content.Context
import android.content.SharedPreferences

/**
 * Rewarded ad manager.
 * Complete 2 ads within a 24h cycle → 24h ad-free. Cycle resets 24h after first ad.
 * Cycle expiry is re-checked when reading or recording the count.
 */
object RewardedAdManager {

    private const val PREFS_NAME = "rendatec_prefs"
    private const val KEY_AD_FREE_UNTIL = "rewarded_ad_free_until_ms"
    private const val KEY_ADS_WATCHED = "rewarded_ads_watched"
    private const val KEY_FIRST_AD_TIME = "rewarded_first_ad_time_ms"

    private const val ADS_REQUIRED = 2
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private const val AD_FREE_DURATION_MS = 24L * 60 * 60 * 1000
    private const val CYCLE_WINDOW_MS = 24L * 60 * 60 * 1000

    private fun prefs(context: Context): SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Checks if cycle has expired (>24h since first ad) and resets counter if so.
     * Call before any read or write to keep state consistent.
     */
    private fun <T> withExpiredCycleCheck(context: Context, block: () -> T): T {
        val p = prefs(context)
        val first = p.getLong(KEY_FIRST_AD_TIME, 0L)
        val watched = p.getInt(KEY_ADS_WATCHED, 0)
        // The comparison is strict, so a check exactly 24 h after the first ad keeps the count. A
        // count with no start time never expires.
        if (watched > 0 && first > 0 && (System.currentTimeMillis() - first) > CYCLE_WINDOW_MS) {
            p.edit()
                .putInt(KEY_ADS_WATCHED, 0)
                .remove(KEY_FIRST_AD_TIME)
                .apply()
        }
        // apply() updates the in-memory prefs at once, so block reads the reset count.
        return block()
    }

    fun adsWatched(context: Context): Int = withExpiredCycleCheck(context) {
        prefs(context).getInt(KEY_ADS_WATCHED, 0)
    }

    fun adsRequired(): Int = ADS_REQUIRED

    /**
     * With no stored end time the default 0 makes this false.
     */
    fun isAdFreeActive(context: Context): Boolean {
        val until = prefs(context).getLong(KEY_AD_FREE_UNTIL, 0L)
        return System.currentTimeMillis() < until
    }

    fun adFreeRemainingMs(context: Context): Long {
        val until = prefs(context).getLong(KEY_AD_FREE_UNTIL, 0L)
        val now = System.currentTimeMillis()
        return if (now >= until) 0L else until - now
    }

    /**
     * Records one ad view.
     * Cycle expires 24h after first ad; if >24h have passed, resets first.
     * Returns the new count (the required count if ad-free was granted).
     */
    fun recordAdWatched(context: Context): Int {
        val p = prefs(context)
        val now = System.currentTimeMillis()
        val first = p.getLong(KEY_FIRST_AD_TIME, 0L)
        val currentWatched = p.getInt(KEY_ADS_WATCHED, 0)

        // Expire first ad if >24h since cycle start
        if (currentWatched > 0 && first > 0 && (now - first) > CYCLE_WINDOW_MS) {
            p.edit()
                .putInt(KEY_ADS_WATCHED, 0)
                .remove(KEY_FIRST_AD_TIME)
                .apply()
        }

        // Re-read so a reset just applied above gives 0.
        val current = prefs(context).getInt(KEY_ADS_WATCHED, 0)
        val newCount = current + 1

        // With 2 required, the second view gives 1 + 1 = 2. Ad-free then runs until now +
        // 86,400,000 ms and the cycle clears.
        if (newCount >= ADS_REQUIRED) {
            p.edit()
                .putInt(KEY_ADS_WATCHED, 0)
                .putLong(KEY_AD_FREE_UNTIL, now + AD_FREE_DURATION_MS)
                .remove(KEY_FIRST_AD_TIME)
                .apply()
            return ADS_REQUIRED
        }

        val edit = p.edit().putInt(KEY_ADS_WATCHED, newCount)
        // Only the first ad stamps the start, so the window is measured from it.
        if (current == 0) {
            edit.putLong(KEY_FIRST_AD_TIME, now)
        }
        edit.apply()
        return newCount
    }

    /** Resets counter and ad-free. */
    fun reset(context: Context) {
        prefs(context).edit()
            .remove(KEY_ADS_WATCHED)
            .remove(KEY_AD_FREE_UNTIL)
            .remove(KEY_FIRST_AD_TIME)
            .apply()
    }
}
