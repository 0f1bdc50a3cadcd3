/*
 * Logs each hadith share with its source and its book and hadith numbers, then counts shares in
 * the rendatec_prefs SharedPreferences file until the user qualifies as a sharer. Qualification
 * happens once, and the flag written at that point makes later shares skip the counter.
 */
package app.rendatec

import android.content.Context

/**
 * Hadith module events: hadith_shared plus the one-shot hadith sharer
 * qualification (>= 2 shares lifetime).
 */
object FirebaseHadithAnalytics {

    // ─── Hadith sharer qualification (>= 2 shares) ───
    private const val KEY_HADITH_SHARES_LIFETIME = "fa_hadith_shares_lifetime"
    private const val KEY_HADITH_SHARER_QUALIFIED = "fa_hadith_sharer_qualified"
    private const val HADITH_SHARER_QUALIFY_THRESHOLD = 2

    /**
     * Example: share one moves the count from 0 to 1 and logs nothing more. Share two makes it 2,
     * sets the flag and logs hadith_sharer_qualified with shares_at_qualify 2. Share three returns
     * at the flag check, so the stored count stays 2.
     */
    private fun bumpHadithShareCounterAndMaybeQualify(context: Context) {
        val prefs = context.getSharedPreferences("rendatec_prefs", Context.MODE_PRIVATE)
        if (prefs.getBoolean(KEY_HADITH_SHARER_QUALIFIED, false)) return
        val newLifetime = prefs.getInt(KEY_HADITH_SHARES_LIFETIME, 0) + 1
        prefs.edit().putInt(KEY_HADITH_SHARES_LIFETIME, newLifetime).apply()
        if (newLifetime >= HADITH_SHARER_QUALIFY_THRESHOLD) {
            prefs.edit().putBoolean(KEY_HADITH_SHARER_QUALIFIED, true).apply()
            FirebaseAnalyticsHelper.internalLog("hadith_sharer_qualified") {
                putInt("shares_at_qualify", newLifetime)
            }
            FirebaseAnalyticsHelper.internalSetUserProperty("hadith_sharer", "true")
        }
    }

    /** ★ Consumption — user shared a hadith. */
    fun logHadithShared(context: Context, source: String, bookNumber: Int, hadithNumber: Int) {
        FirebaseAnalyticsHelper.internalLog("hadith_shared") {
            putString("source", source)
            putInt("book_number", bookNumber)
            putInt("hadith_number", hadithNumber)
        }
        bumpHadithShareCounterAndMaybeQualify(context)
    }
}
