package app.rendatec

import android.content.Context

/**
 * Calendar fasting events: fast logged, qadha adjustments, pre-Ramadan engagement,
 * and the one-shot fasting tracker qualification (>= 3 fasts lifetime).
 *
 * The incoming YYYY-MM-DD date string is classified by Hijri context.
 */
object FirebaseCalendarAnalytics {

    // ─── Fasting tracker qualification (>= 3 fasts lifetime) ───
    private const val KEY_FASTS_LOGGED_LIFETIME = "fa_fasts_logged_lifetime"
    private const val KEY_FASTING_TRACKER_QUALIFIED = "fa_fasting_tracker_qualified"
    private const val FASTING_TRACKER_QUALIFY_THRESHOLD = 3

    // ─── Pre-ramadan engagement (1..30 days remaining + not-yet-fired-this-window) ───
    private const val KEY_PRE_RAMADAN_FIRED_YEAR = "fa_pre_ramadan_fired_hijri_year"

    /** Fast categories used for analytics bucketing. */
    private enum class FastCategory { RAMADAN, SUNNAH, QADHA, GENERAL }

    // ─── Counter helpers ───────────────────────────────────────────────────

    private fun bumpFastCounterAndMaybeQualify(context: Context) {
        val prefs = context.getSharedPreferences("rendatec_prefs", Context.MODE_PRIVATE)
        // Once qualified this returns before counting, so the stored lifetime count stays at the
        // value it had when qualifying (3).
        if (prefs.getBoolean(KEY_FASTING_TRACKER_QUALIFIED, false)) return
        // A missing key reads as 0, so the first logged fast stores 1 and the third stores 3,
        // which qualifies.
        val newLifetime = prefs.getInt(KEY_FASTS_LOGGED_LIFETIME, 0) + 1
        prefs.edit().putInt(KEY_FASTS_LOGGED_LIFETIME, newLifetime).apply()
        if (newLifetime >= FASTING_TRACKER_QUALIFY_THRESHOLD) {
            // The flag is written before the event, so later calls return at the check above and
            // the qualifying event and user property are sent once unless the flag is cleared.
            prefs.edit().putBoolean(KEY_FASTING_TRACKER_QUALIFIED, true).apply()
            FirebaseAnalyticsHelper.internalLog("fasting_tracker_qualified") {
                putInt("fasts_logged_at_qualify", newLifetime)
            }
            FirebaseAnalyticsHelper.internalSetUserProperty("fasting_tracker_user", "true")
        }
    }

    // ─── ★ Core mission ───────────────────────────────────────────────────

    /**
     * Determine fast category from a YYYY-MM-DD date string. Returns (category, specificSubtype).
     * Subtype is non-null only for SUNNAH (the normalized reason, like "monday"/"arafah"/"ashura").
     */
    private fun classify(dateKey: String, hadQadhaOutstanding: Boolean): Pair<FastCategory, String?> {
        // Any failure here, whether a non-numeric part or an exception from CalendarHijriUtil,
        // falls back to GENERAL, never QADHA, even when qadha is outstanding.
        try {
            val parts = dateKey.split("-")
            // For example "2024-03-15" splits into three parts; any other shape counts as GENERAL.
            if (parts.size != 3) return FastCategory.GENERAL to null
            val y = parts[0].toInt()
            val m = parts[1].toInt()
            val d = parts[2].toInt()
            // The order sets precedence: Ramadan beats Sunnah, and Sunnah beats Qadha, so a Sunnah
            // day fasted while qadha is outstanding counts as SUNNAH.
            if (CalendarHijriUtil.isRamadan(y, m, d)) return FastCategory.RAMADAN to null
            val reasons = CalendarHijriUtil.getSunnahReasons(y, m, d)
            if (reasons.isNotEmpty()) {
                // When a day matches several reasons, only the first is reported.
                val specific = reasons.firstOrNull()
                return FastCategory.SUNNAH to normalizeSunnahReason(specific)
            }
            // No Ramadan, no Sunnah match → could be Qadha (if outstanding) or General
            return if (hadQadhaOutstanding) FastCategory.QADHA to null else FastCategory.GENERAL to null
        } catch (_: Exception) {
            return FastCategory.GENERAL to null
        }
    }

    /** Bucket the free-form Sunnah reason string into a stable analytics value. */
    private fun normalizeSunnahReason(raw: String?): String = when {
        // Checks run in order and the first match wins: "Day of Arafah" is tested before the
        // broader "Dhul Hijjah" contains-check, and "Tasu" before "Ashura". Unmatched text maps to
        // "other".
        raw == null -> "unknown"
        raw.startsWith("Monday") -> "monday"
        raw.startsWith("Thursday") -> "thursday"
        raw.startsWith("Ayyam al-Bid") -> "ayyam_al_bid"
        raw.startsWith("Day of Arafah") -> "arafah"
        raw.contains("Dhul Hijjah") -> "dhul_hijjah"
        raw.startsWith("Tasu") -> "tasua"
        raw.startsWith("Ashura") -> "ashura"
        raw.contains("6 Days of Shawwal") -> "shawwal_6"
        else -> "other"
    }

    /** ★ CORE — user marks a day as fasted. */
    fun logFastLogged(context: Context, dateKey: String, hadQadhaOutstanding: Boolean) {
        // This fires for every call, before classification, including GENERAL days and unparseable
        // keys.
        FirebaseAnalyticsHelper.internalLog("fasted_day_marked")
        val (category, sunnahSubtype) = classify(dateKey, hadQadhaOutstanding)
        when (category) {
            FastCategory.RAMADAN -> {
                FirebaseAnalyticsHelper.internalLog("ramadan_fast_logged")
                FirebaseAnalyticsHelper.internalSetUserProperty("ramadan_fast_logger", "true")
            }
            FastCategory.SUNNAH -> {
                FirebaseAnalyticsHelper.internalLog("sunnah_fast_logged") {
                    putString("sunnah_type", sunnahSubtype ?: "unknown")
                }
            }
            FastCategory.QADHA -> {
                FirebaseAnalyticsHelper.internalLog("qadha_fast_completed")
                FirebaseAnalyticsHelper.internalSetUserProperty("qadha_fast_completionist", "true")
            }
            FastCategory.GENERAL -> { /* no extra event — fasted_day_marked covers it */ }
        }
        // The counter bumps for every category. Nothing here dedups by date, so logging the same
        // dateKey twice counts twice.
        bumpFastCounterAndMaybeQualify(context)
    }

    // ─── ★ Engagement ─────────────────────────────────────────────────────

    /** Engagement — manual Qadha count adjusted. */
    fun logQadhaCounterAdjusted(delta: Int) {
        // A zero delta sends nothing. The delta is sent signed, so a decrement carries a negative
        // value.
        if (delta == 0) return
        FirebaseAnalyticsHelper.internalLog("qadha_counter_adjusted") {
            putInt("delta", delta)
            putString("direction", if (delta > 0) "increment" else "decrement")
        }
    }

    /**
     * Engagement — Pre-Ramadan visibility.
     * Fires once per Hijri-Ramadan-cycle when called within 30 days of the
     * next Ramadan start. Uses the Hijri year of the upcoming Ramadan as the
     * dedup key so the beat repeats yearly but never re-fires mid-window.
     */
    fun maybeLogPreRamadanEngagement(context: Context) {
        val daysUntilRamadan = CalendarHijriUtil.daysUntilNextRamadan()
        // The range is inclusive, so 0 (Ramadan starts today) and anything from 31 up are skipped.
        if (daysUntilRamadan !in 1..30) return
        val upcomingRamadan = CalendarHijriUtil.getNextRamadanStart()
        val upcomingHijri = CalendarHijriUtil.gregorianToHijri(upcomingRamadan)
        val prefs = context.getSharedPreferences("rendatec_prefs", Context.MODE_PRIVATE)
        // The default 0 means never fired, since no real Hijri year equals it.
        val lastFiredYear = prefs.getInt(KEY_PRE_RAMADAN_FIRED_YEAR, 0)
        if (lastFiredYear == upcomingHijri.year) return
        // The year is stored before logging, so later calls in the same window stop at the check
        // above, while next year's window has a new year and fires again.
        prefs.edit().putInt(KEY_PRE_RAMADAN_FIRED_YEAR, upcomingHijri.year).apply()
        FirebaseAnalyticsHelper.internalLog("pre_ramadan_planner_opened") {
            putInt("days_until_ramadan", daysUntilRamadan)
            putInt("upcoming_hijri_year", upcomingHijri.year)
        }
    }
}
