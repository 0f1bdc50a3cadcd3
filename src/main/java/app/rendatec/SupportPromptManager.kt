package app.rendatec

import android.content.Context
import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Tracks when the support/donate card should be shown across the app.
 *
 * Triggers:
 *   1. Open count  — after [AUTO_PROMPT_SESSION] cold starts (first-time popup)
 *   2. Quran visits — after [QURAN_VISITS_THRESHOLD] opens of the Quranic Library in one day
 *   3. Cooldown     — all prompts respect a min gap between popups ([PROMPT_COOLDOWN_MS])
 *
 * After the first popup is shown, subsequent prompts only fire after the
 * cooldown has elapsed.
 */
object SupportPromptManager {

    private const val PREFS_NAME           = "rendatec_prefs"
    private const val KEY_OPEN_COUNT       = "app_open_count"
    private const val KEY_SUPPORT_PROMPTED   = "support_prompted"   // first-time popup shown at least once
    private const val KEY_SUPPORT_LAST_SHOWN = "support_last_shown_ms"
    private const val KEY_IS_SUPPORTER       = "is_supporter"

    // Quran Library visit tracking (daily rolling counter, resets each new day)
    private const val KEY_QURAN_VISITS_TODAY = "quran_visits_today"
    private const val KEY_QURAN_VISIT_DATE   = "quran_visit_date"

    /** Show on the Nth cold start to introduce the popup (first-time trigger). */
    private const val AUTO_PROMPT_SESSION   = 3

    /** Show after this many Quran Library visits in a single day */
    private const val QURAN_VISITS_THRESHOLD = 3

    /** Minimum gap between any two support popups (5 days) */
    private const val PROMPT_COOLDOWN_MS = 5L * 24 * 60 * 60 * 1_000  // 5 days in milliseconds

    /**
     * The yyyy-MM-dd day string is what the Quran visit counter compares to detect a new day.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** The stored flag, which only [markSupported] sets (after an acknowledged purchase); false until then. */
    fun isSupporter(context: Context): Boolean {
        return prefs(context).getBoolean(KEY_IS_SUPPORTER, false)
    }

    /** Guard so incrementOpenCount() only increments once per process lifetime. */
    private var countIncrementedThisProcess = false

    /** Tracks app opens, counting at most once per process. */
    fun incrementOpenCount(context: Context) {
        // This flag lives in the object, so it resets only when the process restarts.
        // KEY_OPEN_COUNT therefore counts cold starts, not resumes.
        if (countIncrementedThisProcess) return
        countIncrementedThisProcess = true
        val p = prefs(context)
        p.edit().putInt(KEY_OPEN_COUNT, p.getInt(KEY_OPEN_COUNT, 0) + 1).apply()
    }

    /** True once the cooldown period has elapsed since the last popup was shown. */
    private fun cooldownElapsed(p: SharedPreferences): Boolean {
        // With no stored value the gap is measured from 0, so the cooldown counts as elapsed
        // before any popup has been shown.
        val lastShownMs = p.getLong(KEY_SUPPORT_LAST_SHOWN, 0L)
        return (System.currentTimeMillis() - lastShownMs) >= PROMPT_COOLDOWN_MS
    }

    /** Mark that the popup has been shown (starts the cooldown window). */
    fun markPrompted(context: Context) {
        // Both values go in one edit, so the prompted flag and the cooldown start are written
        // together.
        prefs(context).edit()
            .putBoolean(KEY_SUPPORT_PROMPTED, true)
            .putLong(KEY_SUPPORT_LAST_SHOWN, System.currentTimeMillis())
            .apply()
    }

    /** Mark the user as a supporter. */
    fun markSupported(context: Context) {
        prefs(context).edit().putBoolean(KEY_IS_SUPPORTER, true).apply()
    }

    // ── Quran Library visit tracking ──────────────────────────────────────────

    /** Call on each Quran Library visit. Increments today's visit count. */
    fun recordQuranVisit(context: Context) {
        val p = prefs(context)
        val today = dateFormat.format(Date())
        val storedDate = p.getString(KEY_QURAN_VISIT_DATE, "") ?: ""
        // A stored date other than today, or none at all, starts the count again at 1.
        val visitsToday = if (storedDate == today) {
            p.getInt(KEY_QURAN_VISITS_TODAY, 0) + 1
        } else {
            1  // new day — resets to 1
        }
        p.edit()
            .putInt(KEY_QURAN_VISITS_TODAY, visitsToday)
            .putString(KEY_QURAN_VISIT_DATE, today)
            .apply()
    }

    /**
     * True when today's Quranic Library visit count is exactly [QURAN_VISITS_THRESHOLD]
     * and the cooldown has elapsed.
     */
    fun shouldShowForQuran(context: Context): Boolean {
        if (isSupporter(context)) return false
        val p = prefs(context)
        val today = dateFormat.format(Date())
        val storedDate    = p.getString(KEY_QURAN_VISIT_DATE, "") ?: ""
        // A count saved on an earlier day reads as 0 visits today.
        val visitsToday   = if (storedDate == today) p.getInt(KEY_QURAN_VISITS_TODAY, 0) else 0
        // Exact equality means only the 3rd visit of a day qualifies. The 4th and later visits
        // that day do not.
        if (visitsToday != QURAN_VISITS_THRESHOLD) return false
        return cooldownElapsed(p)
    }

    // ── Open-count triggers ───────────────────────────────────────────────────

    /** True on the configured cold-start session (3rd open), before first popup. */
    fun shouldShowOnOpen(context: Context): Boolean {
        if (isSupporter(context)) return false
        val p = prefs(context)
        if (p.getBoolean(KEY_SUPPORT_PROMPTED, false)) return false
        // This also uses equality, so only the 3rd cold start triggers. If that open passes
        // without a popup, this trigger never fires later.
        return p.getInt(KEY_OPEN_COUNT, 0) == AUTO_PROMPT_SESSION
    }

    /** True after the first popup when the cooldown has elapsed — re-prompts periodically for non-supporters. */
    fun shouldShowRecurring(context: Context): Boolean {
        if (isSupporter(context)) return false
        val p = prefs(context)
        // Recurring prompts begin only after markPrompted has recorded the first popup, and then
        // they follow the cooldown.
        if (!p.getBoolean(KEY_SUPPORT_PROMPTED, false)) return false   // first popup not yet shown
        return cooldownElapsed(p)
    }

    /**
     * Whether the automatic support sheet should show at this start (on-open or recurring rule).
     * Records the prompt and logs its trigger, as SupportSheetPromptAction does.
     */
    suspend fun shouldShowPrompt(context: Context): Boolean {
        val show = androidx.compose.runtime.mutableStateOf(false)
        SupportSheetPromptAction(context, show).run()
        return show.value
    }
}
