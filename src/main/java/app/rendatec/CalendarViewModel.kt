/*
 * Holds the calendar screen's state as Compose state, loaded from CalendarPrefs when the ViewModel
 * is built. Each mutation writes the change to CalendarPrefs first, then updates the in-memory
 * copy and bumps dataToken. It then pushes the change through CalendarSyncManager in
 * viewModelScope, and some mutations also reschedule reminders. Derived getters and builders read
 * dataToken, so a composition that uses them re-reads after any change that bumps it. At startup a
 * cloud pull-and-merge runs, and then every persisted field is reloaded from prefs.
 */
package app.rendatec

import android.app.Application
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import java.util.Calendar

/**
 * State backing the calendar screen: viewed month, fasting, haidh, flow,
 * symptoms and qadha tracking, persisted via [CalendarPrefs] and synced via
 * [CalendarSyncManager].
 */
class CalendarViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The application context is used for every prefs, sync, analytics, storage and notification
     * call, including those made inside launched coroutines.
     */
    private val ctx = application.applicationContext

    // ── Viewed month ─────────────────────────────────────────────────────
    private val now = Calendar.getInstance()
    var viewedYear by mutableIntStateOf(now.get(Calendar.YEAR))
        private set
    /**
     * The month is 1-based: Calendar.MONTH is 0-based, so January becomes 1 and December 12, and
     * the navigation methods wrap on those two values.
     */
    var viewedMonth by mutableIntStateOf(now.get(Calendar.MONTH) + 1)
        private set
    /**
     * Null means no day is selected; both month navigation methods reset it to null.
     */
    var selectedDateKey: String? by mutableStateOf(null)
        private set

    /**
     * These sets and maps are read from prefs at construction and are replaced whole, never edited
     * in place, so every assignment is a state change Compose can observe.
     */
    private var fastedDates by mutableStateOf(CalendarPrefs.loadFastedDates(ctx))
    private var haidhDates by mutableStateOf(CalendarPrefs.loadHaidhDates(ctx))
    private var flowMap by mutableStateOf(CalendarPrefs.loadAllFlow(ctx))
    private var symptomsMap by mutableStateOf(CalendarPrefs.loadAllSymptoms(ctx))

    /**
     * Holds only the owed count for the tracked qadha Hijri year; counts for other Ramadan years
     * live only in prefs and are changed by toggleHaidh.
     */
    var qadhaOwed by mutableIntStateOf(CalendarPrefs.loadQadhaOwed(ctx, CalendarHijriUtil.getQadhaHijriYear()))
        private set
    var haidhFeatureOn by mutableStateOf(CalendarPrefs.isHaidhFeatureOn(ctx))
        private set
    var haidhCardCollapsed by mutableStateOf(CalendarPrefs.isHaidhCardCollapsed(ctx))
        private set
    var haidhOptions by mutableStateOf(CalendarPrefs.loadHaidhOptions(ctx))
        private set

    /**
     * Bumped every time the underlying fasted/haidh/flow/symptoms data set
     * changes. Anything downstream that depends on this data (the prediction,
     * cycle history, cell list) keys off this token rather than holding its
     * own assumption about which pieces of state matter.
     */
    private var dataToken by mutableIntStateOf(0)

    // ── Sync on startup + notification rescheduling ──────────────────────
    init {
        // The merge runs asynchronously, so the screen first shows local data; reloadFromPrefs
        // runs only after the merge finishes, so the merged values replace the local ones.
        viewModelScope.launch {
            CalendarSyncManager.pullAndMerge(ctx)
            reloadFromPrefs()
        }
        // This runs right away with the pre-merge data; reloadFromPrefs reschedules again once the
        // merge completes.
        CalendarNotificationManager.rescheduleAllReminders(ctx)
    }

    /** After a sign-in: merge the cloud data with this device's, upload the result and show it. */
    fun syncOnLogin() {
        viewModelScope.launch {
            CalendarSyncManager.syncOnLogin(ctx)
            reloadFromPrefs()
        }
    }

    /**
     * Reloads every persisted field except haidhCardCollapsed, then bumps dataToken once after all
     * the assignments.
     */
    private fun reloadFromPrefs() {
        fastedDates = CalendarPrefs.loadFastedDates(ctx)
        haidhDates = CalendarPrefs.loadHaidhDates(ctx)
        flowMap = CalendarPrefs.loadAllFlow(ctx)
        symptomsMap = CalendarPrefs.loadAllSymptoms(ctx)
        qadhaOwed = CalendarPrefs.loadQadhaOwed(ctx, qadhaHijriYear)
        haidhFeatureOn = CalendarPrefs.isHaidhFeatureOn(ctx)
        haidhOptions = CalendarPrefs.loadHaidhOptions(ctx)
        dataToken++
        // The merged days and settings can move or add reminders scheduled from the data before.
        CalendarNotificationManager.rescheduleAllReminders(ctx)
    }

    // ── Derived: called during composition ───────────────────────────────

    /**
     * Builds the month cell list for [viewedYear]/[viewedMonth].
     * Reactive against fast/haidh/flow/symptom changes via [dataToken].
     */
    fun buildCellsForViewedMonth(dailyPrayerCount: (String) -> Int): List<CalendarCellEntry> {
        // The lambdas below read the sets only when CalendarLogBuilder calls them; reading the
        // token here subscribes the calling composition, so any bump rebuilds the cells.
        dataToken // reactive subscription
        return CalendarLogBuilder.buildMonthCells(
            viewedYear, viewedMonth, dailyPrayerCount,
            { isFasted(it) },
            { isHaidh(it) },
            { flowFor(it) },
            { symptomsFor(it) },
        )
    }

    /**
     * Unknown keys give null, false or an empty list, so days with nothing logged need no special
     * case.
     */
    fun flowFor(dateKey: String): Int? = flowMap[dateKey]
    fun isFasted(dateKey: String): Boolean = fastedDates.contains(dateKey)
    fun isHaidh(dateKey: String): Boolean = haidhDates.contains(dateKey)
    fun symptomsFor(dateKey: String): List<String> = symptomsMap[dateKey] ?: emptyList()

    // ── Haidh options ────────────────────────────────────────────────────

    val cyclePredictionsOn: Boolean
        get() = haidhOptions[CalendarPrefs.HaidhOption.CYCLE_PREDICTIONS] == true

    /**
     * Each option is on only when the stored map holds true for it; a missing entry counts as off.
     */
    val fertileWindowOn: Boolean
        get() = haidhOptions[CalendarPrefs.HaidhOption.FERTILE_WINDOW] == true

    val flowOptionOn: Boolean
        get() = haidhOptions[CalendarPrefs.HaidhOption.FLOW_INTENSITY] == true

    val historyChartOn: Boolean
        get() = haidhOptions[CalendarPrefs.HaidhOption.HISTORY_CHART] == true

    val ovulationOn: Boolean
        get() = haidhOptions[CalendarPrefs.HaidhOption.OVULATION] == true

    val symptomOptionOn: Boolean
        get() = haidhOptions[CalendarPrefs.HaidhOption.SYMPTOM_LOGGING] == true

    // ── Navigation ───────────────────────────────────────────────────────

    fun goToNextMonth() {
        // Example: viewing December 2024 moves to January 2025, with the year incremented along
        // with the month wrap.
        if (!canGoNextMonth) return
        if (viewedMonth == 12) {
            viewedMonth = 1; viewedYear++
        } else {
            viewedMonth++
        }
        selectedDateKey = null
    }

    fun goToPreviousMonth() {
        // Example: viewing January 2025 moves to December 2024.
        if (!canGoPreviousMonth) return
        if (viewedMonth == 1) {
            viewedMonth = 12; viewedYear--
        } else {
            viewedMonth--
        }
        selectedDateKey = null
    }

    fun selectDay(dateKey: String) {
        selectedDateKey = dateKey
    }

    // ── Now ──────────────────────────────────────────────────────────────

    val currentHijriYear: Int
        get() = CalendarHijriUtil.getCurrentHijriYear()

    /**
     * Example: if now is March 2025, the limit is March 2026, so February 2026 can still advance
     * but March 2026 cannot.
     */
    val canGoNextMonth: Boolean
        get() {
            val (maxYear, maxMonth) = maxViewable()
            return viewedYear < maxYear || (viewedYear == maxYear && viewedMonth < maxMonth)
        }

    /**
     * With 24 months back from March 2025, the earliest viewable month is March 2023.
     */
    val canGoPreviousMonth: Boolean
        get() {
            val (minYear, minMonth) = minViewable()
            return viewedYear > minYear || (viewedYear == minYear && viewedMonth > minMonth)
        }

    fun isCurrentlyHaidh(): Boolean {
        dataToken // reactive subscription
        return haidhDates.contains(CalendarCycleDetector.todayKey())
    }

    /** Day count into the current period (today being day 1), or null if not currently on. */
    val currentPeriodDay: Int?
        get() {
            dataToken // reactive subscription
            val today = CalendarCycleDetector.todayKey()
            if (!haidhDates.contains(today)) return null
            // Counts back through consecutive haidh days from today, stopping at the first gap or
            // at 30. Example: today and the two days before logged, with the day before those not
            // logged, gives 3.
            var count = 1
            var cursor = CalendarCycleDetector.addDays(today, -1)
            while (haidhDates.contains(cursor) && count < 30) {
                count++
                cursor = CalendarCycleDetector.addDays(cursor, -1)
            }
            return count
        }

    /** Most-recent completed cycles for the history chart. */
    val cycleHistory: List<Cycle>
        get() {
            // Only cycles with a known length are kept, then the last six in the order
            // detectCycles returns them.
            dataToken // reactive subscription
            return CalendarCycleDetector.detectCycles(haidhDates)
                .filter { it.cycleLength != null }
                .takeLast(6)
        }

    /** Reactive cycle prediction derived from logged data. */
    val cyclePrediction: CyclePrediction
        get() {
            dataToken // reactive subscription
            return CalendarCycleDetector.analyze(haidhDates)
        }

    val daysUntilNextRamadan: Int
        get() = CalendarHijriUtil.daysUntilNextRamadan()

    /**
     * Computed on each read, not cached, so the tracked year follows the current date.
     */
    val qadhaHijriYear: Int
        get() = CalendarHijriUtil.getQadhaHijriYear()

    /**
     * This counts the fasted dates after the Ramadan of [qadhaHijriYear] and before the next one
     * against the owed total. For example, owed 10 and 4 such fasts gives 4 completed and 6
     * remaining. With 12 it gives 10 completed and 0 remaining.
     */
    val qadhaCompleted: Int
        get() = minOf(qadhaOwed, qadhaFastCount)

    /**
     * Example: owed 10 with 12 counted fasts gives -2, which is raised to 0.
     */
    val qadhaRemaining: Int
        get() = (qadhaOwed - qadhaFastCount).coerceAtLeast(0)

    /**
     * Keys that do not split into three integers are not counted. The window runs from Hijri month
     * 10 of the qadha year to month 8 of the next year. Example: for 1445, a fast in month 10 of
     * 1445 counts, as does one in month 8 of 1446, but not one in month 9 of 1446.
     */
    private val qadhaFastCount: Int
        get() = fastedDates.count { key ->
            val p = key.split("-").mapNotNull { it.toIntOrNull() }
            p.size == 3 && CalendarHijriUtil.gregorianToHijri(p[0], p[1], p[2]).let { h ->
                (h.year == qadhaHijriYear && h.month >= 10) || (h.year == qadhaHijriYear + 1 && h.month < 9)
            }
        }

    val haidhDateCount: Int
        get() {
            dataToken
            return haidhDates.size
        }

    // ── Mutations ────────────────────────────────────────────────────────

    fun toggleFast(dateKey: String) {
        // Haidh days and forbidden fast days cannot be toggled. The remaining count is captured
        // before the toggle so analytics records whether qadha was still owed before this fast.
        if (isHaidh(dateKey) || isForbiddenDate(dateKey)) return
        val wasFasted = isFasted(dateKey)
        val qadhaRemainingBefore = qadhaRemaining
        fastedDates = CalendarPrefs.toggleFastedDate(ctx, dateKey)
        dataToken++
        viewModelScope.launch {
            // isFasted is read after the toggle, so the push sends the new state.
            CalendarSyncManager.pushFastedDay(ctx, dateKey, isFasted(dateKey))
        }
        // Only adding a fast is logged; removing one logs nothing.
        if (!wasFasted) {
            FirebaseCalendarAnalytics.logFastLogged(
                ctx,
                dateKey,
                qadhaRemainingBefore > 0,
            )
        }
    }

    fun toggleHaidh(dateKey: String) {
        if (!haidhFeatureOn) return
        val wasHaidh = isHaidh(dateKey)
        val wasFasted = isFasted(dateKey)

        // Marking haidh on a fasted day removes the fast first, both in prefs and in the cloud, so
        // a day is never both fasted and haidh.
        if (!wasHaidh && wasFasted) {
            fastedDates = fastedDates - dateKey
            CalendarPrefs.saveFastedDates(ctx, fastedDates)
            viewModelScope.launch {
                CalendarSyncManager.pushFastedDay(ctx, dateKey, false)
            }
        }
        haidhDates = CalendarPrefs.toggleHaidhDate(ctx, dateKey)

        // Unmarking a haidh day also clears any flow stored for it.
        if (!isHaidh(dateKey)) {
            if (flowMap.containsKey(dateKey)) {
                CalendarPrefs.saveFlow(ctx, dateKey, null)
                flowMap = flowMap - dateKey
                viewModelScope.launch {
                    CalendarSyncManager.pushFlow(ctx, dateKey, null)
                }
            }
        }

        // For a Ramadan date, marking haidh adds one owed day to that Ramadan's Hijri year and
        // unmarking subtracts one, never below 0. Example: owed 3 becomes 4, then 3 again. The
        // visible counter changes only when that year is the tracked one.
        val ramadanYear = ramadanHijriYearForDateKey(dateKey)
        if (ramadanYear != null) {
            val current = CalendarPrefs.loadQadhaOwed(ctx, ramadanYear)
            val updated = (if (!wasHaidh) current + 1 else current - 1).coerceAtLeast(0)
            CalendarPrefs.saveQadhaOwed(ctx, ramadanYear, updated)
            if (ramadanYear == qadhaHijriYear) qadhaOwed = updated
            viewModelScope.launch {
                CalendarSyncManager.pushSettings(ctx)
            }
        }
        dataToken++
        viewModelScope.launch {
            CalendarSyncManager.pushHaidhDay(ctx, dateKey, isHaidh(dateKey))
        }
        // Reminders are rescheduled after prefs and state are updated, so they are computed from
        // the new haidh data.
        CalendarNotificationManager.rescheduleAllReminders(ctx)
    }

    fun toggleSymptom(dateKey: String, key: String) {
        // Prefs returns the day's new symptom list. An empty list removes the key, so symptomsFor
        // falls back to its empty default.
        val updated = CalendarPrefs.toggleSymptom(ctx, dateKey, key)
        symptomsMap = if (updated.isEmpty()) {
            symptomsMap - dateKey
        } else {
            symptomsMap + (dateKey to updated)
        }
        dataToken++
        viewModelScope.launch {
            CalendarSyncManager.pushSymptoms(ctx, dateKey, updated)
        }
    }

    fun updateFlow(dateKey: String, intensity: Int?) {
        // A non-null intensity is accepted only on a haidh day; clearing with null is always
        // allowed.
        if (intensity != null && !isHaidh(dateKey)) return
        CalendarPrefs.saveFlow(ctx, dateKey, intensity)
        flowMap = if (intensity == null) {
            flowMap - dateKey
        } else {
            // The in-memory value is clamped to 0..3, so 5 is shown as 3.
            flowMap + (dateKey to intensity.coerceIn(0, 3))
        }
        dataToken++
        viewModelScope.launch {
            CalendarSyncManager.pushFlow(ctx, dateKey, intensity)
        }
    }

    fun updateQadhaOwed(days: Int) {
        val prevOwed = qadhaOwed
        // The value is clamped to 0..60 and the delta is taken against the clamped value. Example:
        // previous 10 and requested 75 give 60 and a delta of 50; a request that ends at the same
        // value logs nothing.
        qadhaOwed = days.coerceIn(0, 60)
        CalendarPrefs.saveQadhaOwed(ctx, qadhaHijriYear, qadhaOwed)
        val delta = qadhaOwed - prevOwed
        if (delta != 0) FirebaseCalendarAnalytics.logQadhaCounterAdjusted(delta)
        viewModelScope.launch {
            CalendarSyncManager.pushSettings(ctx)
        }
        CalendarNotificationManager.rescheduleAllReminders(ctx)
    }

    fun updateHaidhFeatureOn(on: Boolean) {
        haidhFeatureOn = on
        CalendarPrefs.setHaidhFeatureOn(ctx, on)
        // Turning the feature on also expands a collapsed card; turning it off leaves the
        // collapsed state unchanged.
        if (on && haidhCardCollapsed) {
            haidhCardCollapsed = false
            CalendarPrefs.setHaidhCardCollapsed(ctx, false)
        }
        viewModelScope.launch {
            CalendarSyncManager.pushSettings(ctx)
        }
        CalendarNotificationManager.rescheduleAllReminders(ctx)
    }

    /**
     * This only stores the flag locally; unlike the other settings, it is not pushed through sync.
     */
    fun updateHaidhCardCollapsed(collapsed: Boolean) {
        haidhCardCollapsed = collapsed
        CalendarPrefs.setHaidhCardCollapsed(ctx, collapsed)
    }

    fun updateHaidhOption(option: CalendarPrefs.HaidhOption, on: Boolean) {
        CalendarPrefs.setHaidhOption(ctx, option, on)
        // The whole options map is reloaded from prefs rather than edited here, so the state
        // matches exactly what was stored.
        haidhOptions = CalendarPrefs.loadHaidhOptions(ctx)
        viewModelScope.launch {
            CalendarSyncManager.pushSettings(ctx)
        }
        CalendarNotificationManager.rescheduleAllReminders(ctx)
    }

    /**
     * Counts the prayers marked true in that day's log, using a new PrayerLogStorage on each call.
     */
    fun prayerCountFor(dateKey: String): Int =
        PrayerLogStorage(ctx).getLog(dateKey).prayers.values.count { it }

    // ── Helpers ──────────────────────────────────────────────────────────

    private fun isForbiddenDate(dateKey: String): Boolean {
        val parts = dateKey.split("-")
        // A malformed key is treated as not forbidden, so toggleFast is not blocked by it.
        if (parts.size != 3) return false
        val y = parts[0].toIntOrNull() ?: return false
        val m = parts[1].toIntOrNull() ?: return false
        val d = parts[2].toIntOrNull() ?: return false
        return CalendarHijriUtil.isForbiddenFastDay(y, m, d)
    }

    private fun maxViewable(): Pair<Int, Int> {
        // Each call uses the current time, so the navigation bounds move as the clock crosses a
        // month boundary.
        val future = Calendar.getInstance()
        future.add(Calendar.MONTH, monthsForward)
        return future.get(Calendar.YEAR) to future.get(Calendar.MONTH) + 1
    }

    private fun minViewable(): Pair<Int, Int> {
        val past = Calendar.getInstance()
        past.add(Calendar.MONTH, -monthsBack)
        return past.get(Calendar.YEAR) to past.get(Calendar.MONTH) + 1
    }

    /**
     * These are read only inside maxViewable and minViewable, which the navigation getters call
     * later, never during construction.
     */
    private val monthsBack = 24
    private val monthsForward = 12

    /**
     * Gives the Hijri year of the Ramadan that contains the date, or null outside Ramadan. Any
     * parse or conversion exception also yields null, so the qadha adjustment is skipped.
     */
    private fun ramadanHijriYearForDateKey(dateKey: String): Int? {
        return try {
            val parts = dateKey.split("-")
            if (parts.size != 3) return null
            val y = parts[0].toInt()
            val m = parts[1].toInt()
            val d = parts[2].toInt()
            if (!CalendarHijriUtil.isRamadan(y, m, d)) return null
            CalendarHijriUtil.gregorianToHijri(y, m, d).year
        } catch (_: Exception) {
            null
        }
    }
}
