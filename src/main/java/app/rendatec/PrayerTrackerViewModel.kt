/*
 * Holds the prayer tracker's screen state as Compose state: today's log, streak, 30-day and
 * 12-month summaries, and Qadha counts, all read from PrayerLogStorage and QadhaLogStorage. User
 * actions write to storage first, then refresh the state, then push the changed day to the sync
 * managers in viewModelScope. Cloud pulls merge first and refresh afterwards. refreshStats also
 * copies today's flags and the derived analytics into shared preferences and redraws the Glance
 * widgets. The analytics treat last30Days as newest-first with today at index 0, leave out today
 * and Haidh dates, and count only days since the anchor date.
 */
package app.rendatec

import android.app.Application
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class PrayerTrackerViewModel(application: Application) : AndroidViewModel(application) {

    private val storage = PrayerLogStorage(application)
    private val qadhaStorage = QadhaLogStorage(application)
    /**
     * Zero-padded yyyy-MM-dd keys sort as plain strings in date order, which the string comparison
     * in daysSinceRegistration relies on.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    /**
     * Fixed when the ViewModel is created and changed only by checkDateRollover, so the UI must
     * call that to move past midnight.
     */
    var today by mutableStateOf(sdf.format(Date()))
        private set

    /**
     * Properties are initialised in declaration order, so today is already set when this reads it.
     */
    var todayLog by mutableStateOf(storage.getLog(today))
        private set

    var streak by mutableStateOf(storage.getStreak())
        private set

    var last30Days by mutableStateOf(storage.getLast30Days())
        private set

    var last12Months by mutableStateOf(storage.getLast12Months())
        private set

    /**
     * Invoked only from togglePrayer, when a toggle ticks the fifth prayer of the day.
     */
    var onAllPrayersCompleted: (() -> Unit)? = null

    // Qadha counts — observable Compose state
    var todayQadhaCount by androidx.compose.runtime.mutableIntStateOf(qadhaStorage.getTodayTotal())
        private set
    var weekQadhaCount by androidx.compose.runtime.mutableIntStateOf(qadhaStorage.getWeekTotal())
        private set
    var monthQadhaCount by androidx.compose.runtime.mutableIntStateOf(qadhaStorage.getMonthTotal())
        private set

    // ── Haidh-aware analytics helpers ─────────────────────────────────────

    /** Days since user registered. Fair denominator for consistency — pre-registration days don't count. */
    private fun daysSinceRegistration(): Int {
        // The anchor is the registration date, or an earlier day in last30Days that has at least
        // one prayer, if there is one.
        val regDate = storage.getRegistrationDate()
        // Also consider first day with any prayer data (covers pre-registration entries)
        val firstDataDate = last30Days
            .filter { it.completedCount > 0 }
            .map { it.date }
            .minOrNull()
        // Use whichever date is earlier
        val anchorDate = if (firstDataDate != null && firstDataDate < regDate) firstDataDate else regDate
        // Both calendars are cut to midnight so the division counts whole days. For example, an
        // anchor ten days ago gives 10, and anything past 29 is clamped because only 29 past days
        // remain once today is dropped. A parse failure returns 0, which leaves every analytic
        // empty.
        return try {
            val todayCal = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            }
            val anchorCal = Calendar.getInstance().apply {
                // A null parse makes the anchor today, so the result is 0.
                time = sdf.parse(anchorDate) ?: Date()
                set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            }
            // Rounded, as a day across a clock change is 23 or 25 hours long.
            Math.round((todayCal.timeInMillis - anchorCal.timeInMillis) / (1000.0 * 60 * 60 * 24))
                .toInt().coerceIn(0, 29)
        } catch (e: Exception) { 0 }
    }

    /**
     * History-relevant days only — excludes today's partial data, days before registration,
     * and Haidh-excluded days. Used for all consistency / completion rate calculations.
     */
    private fun nonHaidhRelevantDays(): List<DayLog> {
        val days = daysSinceRegistration()
        if (days == 0) return emptyList()
        // With days = 3, this drops today, keeps the three most recent past days, then removes
        // Haidh dates, so the list may be shorter than days or empty.
        return last30Days.drop(1).take(days).filter { !storage.isHaidhDate(it.date) }
    }

    // ── Core actions ───────────────────────────────────────────────────────

    fun checkDateRollover() {
        val current = sdf.format(Date())
        // Only a change of calendar day triggers a reload, so calling this often is cheap.
        if (current != today) {
            today = current
            refreshAll()
        }
    }

    fun syncFromCloud() {
        // Refreshing after the pull completes makes the state show the merged data.
        viewModelScope.launch {
            PrayerSyncManager.pullAndMerge(getApplication())
            refreshAll()
        }
    }

    fun syncQadhaFromCloud() {
        viewModelScope.launch {
            QadhaSyncManager.pullAndMerge(getApplication())
            refreshQadhaStats()
        }
    }

    fun isPrayerUnlocked(prayer: String, prayerTimes: PrayerTimes?): Boolean {
        if (prayerTimes == null) return false
        // An unrecognised prayer name returns false from the whole function.
        val adhanStr = when (prayer) {
            "Fajr"    -> prayerTimes.fajr
            "Dhuhr"   -> prayerTimes.dhuhr
            "Asr"     -> prayerTimes.asr
            "Maghrib" -> prayerTimes.maghrib
            "Isha"    -> prayerTimes.isha
            else      -> return false
        }
        try {
            // Now is formatted in the prayer times' own timezone so it matches their clock; an
            // empty timezone falls back to the device's.
            val tz = if (prayerTimes.timezone.isNotEmpty()) java.util.TimeZone.getTimeZone(prayerTimes.timezone) else java.util.TimeZone.getDefault()
            val timeFmt = SimpleDateFormat("HH:mm", Locale.getDefault()).apply { timeZone = tz }
            val nowStr = timeFmt.format(Date())
            val parts = nowStr.split(":")
            val nowMin = parts[0].toInt() * 60 + parts[1].toInt()
            val adhanParts = adhanStr.split(":")
            // Both times become minutes since midnight: 13:05 is 785 and a 12:30 Dhuhr is 750, so
            // Dhuhr is unlocked. Every prayer locks again after midnight until its time.
            val adhanMin = adhanParts[0].toInt() * 60 + adhanParts[1].toInt()
            return nowMin >= adhanMin
        } catch (_: Exception) { return false }
    }

    /**
     * Returns false without touching storage when the prayer is locked. Otherwise it flips the
     * stored flag in either direction and returns true.
     */
    fun togglePrayer(prayer: String, prayerTimes: PrayerTimes?): Boolean {
        if (!isPrayerUnlocked(prayer, prayerTimes)) return false
        val updated = storage.togglePrayer(today, prayer)
        todayLog = updated
        refreshStats()
        // Requiring this prayer to be true means the callback fires only when this toggle
        // completes the day, not when it unticks one.
        if (updated.completedCount == 5 && updated.prayers[prayer] == true) {
            onAllPrayersCompleted?.invoke()
        }
        // The push is not awaited; local state is already updated before it runs.
        viewModelScope.launch {
            PrayerSyncManager.pushDayLog(getApplication(), updated)
        }
        return true
    }

    fun refreshQadhaStats() {
        todayQadhaCount = qadhaStorage.getTodayTotal()
        weekQadhaCount  = qadhaStorage.getWeekTotal()
        monthQadhaCount = qadhaStorage.getMonthTotal()
    }

    fun logQadha(prayer: String?) {
        // Captured before launching so the push targets the day that was logged, even if a
        // rollover changes today first.
        val dateToSync = today
        qadhaStorage.logQadha(dateToSync, prayer)
        refreshQadhaStats()
        viewModelScope.launch {
            QadhaSyncManager.pushDay(getApplication(), dateToSync)
        }
    }

    /**
     * Used after a date rollover or a cloud pull, when both today's log and every stat may be
     * stale.
     */
    fun refreshAll() {
        todayLog = storage.getLog(today)
        refreshStats()
        refreshQadhaStats()
    }

    fun refreshStats() {
        streak = storage.getStreak()
        last30Days = storage.getLast30Days()
        last12Months = storage.getLast12Months()
        val ctx = getApplication<Application>()
        val prefs = ctx.getSharedPreferences("rendatec_prefs", Context.MODE_PRIVATE)

        // Keys embed today's date, so each day's flags are stored separately. The values come from
        // todayLog, so that must be updated before this runs. getCompletionRates is recomputed for
        // every rate, and a missing rate is written as 0.
        val editor = prefs.edit()
            .putBoolean("prayer_${today}_fajr", todayLog.prayers["Fajr"] ?: false)
            .putBoolean("prayer_${today}_dhuhr", todayLog.prayers["Dhuhr"] ?: false)
            .putBoolean("prayer_${today}_asr", todayLog.prayers["Asr"] ?: false)
            .putBoolean("prayer_${today}_maghrib", todayLog.prayers["Maghrib"] ?: false)
            .putBoolean("prayer_${today}_isha", todayLog.prayers["Isha"] ?: false)
            .putInt("prayer_streak", streak)
            .putInt("prayer_consistency_30", getConsistencyScore())
            .putFloat("prayer_completion_fajr", getCompletionRates()["Fajr"] ?: 0f)
            .putFloat("prayer_completion_dhuhr", getCompletionRates()["Dhuhr"] ?: 0f)
            .putFloat("prayer_completion_asr", getCompletionRates()["Asr"] ?: 0f)
            .putFloat("prayer_completion_maghrib", getCompletionRates()["Maghrib"] ?: 0f)
            .putFloat("prayer_completion_isha", getCompletionRates()["Isha"] ?: 0f)

        // Index 0 is taken as the current month and index 1 as the previous one; missing months
        // write 0.
        val thisMonth = if (last12Months.isNotEmpty()) last12Months[0].percentage else 0
        val lastMonth = if (last12Months.size > 1) last12Months[1].percentage else 0

        editor
            .putInt("prayer_this_month_pct", thisMonth)
            .putInt("prayer_last_month_pct", lastMonth)
            .apply()

        // Every placed instance of both widget types is redrawn, after the preference writes are
        // queued.
        viewModelScope.launch {
            WidgetData.refresh(ctx, WidgetPrayerThin())
            WidgetData.refresh(ctx, WidgetPrayerWide())
        }
    }

    // ── Analytics computed functions ───────────────────────────────────────

    fun getCompletionRates(): Map<String, Float> {
        val prayers = listOf("Fajr", "Dhuhr", "Asr", "Maghrib", "Isha")
        val days = nonHaidhRelevantDays()
        if (days.isEmpty()) return emptyMap()
        val total = days.size.toFloat()
        // For example, Fajr ticked on 7 of 10 relevant days gives 0.7. An empty map means there
        // are no relevant days.
        return prayers.associateWith { p -> days.count { it.prayers[p] == true }.toFloat() / total }
    }

    fun getConsistencyScore(): Int {
        val days = nonHaidhRelevantDays()
        if (days.isEmpty()) return 0
        // The value is truncated: 7 fully completed days out of 9 gives 77.
        return ((days.count { it.isAllCompleted }.toFloat() / days.size) * 100).toInt()
    }

    fun getDayOfWeekAverages(): List<Float> {
        val days = nonHaidhRelevantDays()
        if (days.isEmpty()) return List(7) { 0f }
        val sums = IntArray(7)
        val counts = IntArray(7)
        days.forEach { day ->
            try {
                // A date that parses to null skips only that day.
                val cal = Calendar.getInstance().apply { time = sdf.parse(day.date) ?: return@forEach }
                // Calendar.DAY_OF_WEEK runs 1 to 7 from Sunday, so subtracting 1 yields array
                // indexes.
                val idx = cal.get(Calendar.DAY_OF_WEEK) - 1 // Sunday=0 … Saturday=6
                sums[idx] += day.completedCount
                counts[idx]++
            } catch (_: Exception) {}
        }
        // Average prayers per weekday; a weekday with no relevant days reports 0.
        return (0..6).map { d -> if (counts[d] > 0) sums[d].toFloat() / counts[d] else 0f }
    }

    /** True once at least one prayer has been logged on a day before today. */
    val hasAnalyticsData: Boolean
        get() = last30Days.drop(1).any { it.completedCount > 0 }

    // ── Chart data helpers (Haidh-aware) ──────────────────────────────────

    /** Per-day Haidh list aligned to last30Days (reversed: oldest → newest). */
    fun getLast30HaidhFlags(): List<Boolean> =
        last30Days.reversed().map { storage.isHaidhDate(it.date) }

    /** Per-day Qadha counts (reversed: oldest → newest). */
    fun getLast30QadhaCounts(): List<Int> =
        qadhaStorage.getLast30Days().reversed().map { it.total }

    /** Per-day regular prayer counts (reversed: oldest → newest). */
    fun getLast30RegularCounts(): List<Int> =
        last30Days.reversed().map { it.completedCount }
}
