/*
 * Groups logged haidh dates, given as yyyy-MM-dd keys, into runs of consecutive days and measures
 * the days from one run's start to the next. From those intervals it predicts the next start, the
 * ovulation day, the fertile window and a confidence score. analyze chains detectCycles into
 * computePrediction. All date arithmetic parses keys into local-time Calendars at midnight and
 * formats them back through one shared formatter.
 */
package app.rendatec

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.sqrt

object CalendarCycleDetector {

    /**
     * The key is parsed at local midnight, then only hour and minute are set, so seconds and
     * milliseconds stay zero.
     */
    fun dateKeyToMillis(dateKey: String, hourOfDay: Int = 0, minute: Int = 0): Long {
        val cal = parseToCalendar(dateKey)
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay)
        cal.set(Calendar.MINUTE, minute)
        return cal.timeInMillis
    }

    /**
     * The result is signed: positive when b falls after a, negative when before.
     */
    fun daysBetween(a: String, b: String): Int {
        val calA = parseToCalendar(a)
        val calB = parseToCalendar(b)
        val diffMillis = calB.timeInMillis - calA.timeInMillis
        // Rounded so a DST shift between the dates does not lose a day
        return Math.round(diffMillis / 86_400_000.0).toInt()
    }

    /**
     * Every parse and format here uses this formatter. Its zero-padded pattern makes keys sort
     * chronologically as plain strings, which the sort in detectCycles and the comparison with
     * today rely on.
     */
    private val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    // ── Constants ────────────────────────────────────────────────────────────
    private const val MIN_VALID_INTERVAL = 15
    private const val MAX_VALID_INTERVAL = 45
    private const val LOOKBACK_CYCLES = 6
    private const val FERTILE_WINDOW_DAYS_PRE = 5
    private const val DEFAULT_CYCLE_LENGTH = 28
    private const val DEFAULT_LUTEAL_PHASE = 14
    private const val CONFIDENCE_FLOOR = 30
    private const val CONFIDENCE_CEILING = 95

    /**
     * Clusters the supplied haidh dates into discrete cycles and computes an
     * average length over the most recent 6 valid intervals. Without any valid
     * interval a default length of 28 days is used.
     */
    fun analyze(haidhDates: Set<String>): CyclePrediction {
        val cycles = detectCycles(haidhDates)
        return computePrediction(cycles)
    }

    /**
     * A date opens a new cycle when the day before it is absent from the set; otherwise it extends
     * the current run. For example, days d, d+1, d+2 and d+30 give two cycles with durations 3 and
     * 1.
     */
    fun detectCycles(haidhDates: Set<String>): List<Cycle> {
        if (haidhDates.isEmpty()) return emptyList()
        val sorted = haidhDates.sorted()
        val cycles = mutableListOf<Cycle>()
        var startDate: String? = null
        var endDate: String? = null
        var duration = 0
        for (date in sorted) {
            val prev = dayBefore(date)
            if (!haidhDates.contains(prev)) {
                if (startDate != null && endDate != null) {
                    cycles.add(Cycle(startDate, endDate, duration, null))
                }
                startDate = date
                endDate = date
                duration = 1
            } else {
                endDate = date
                duration++
            }
        }
        if (startDate != null && endDate != null) {
            cycles.add(Cycle(startDate, endDate, duration, null))
        }
        // Each cycle except the last gets the day count from its start to the next cycle's start.
        // The last keeps a null length because no later start exists.
        return cycles.mapIndexed { i, c ->
            if (i < cycles.lastIndex) {
                c.copy(cycleLength = daysBetween(c.startDate, cycles[i + 1].startDate))
            } else {
                c
            }
        }
    }

    fun computePrediction(cycles: List<Cycle>): CyclePrediction {
        // cycleCount reports every detected cycle, while validIntervalCount reports only the
        // recent in-range intervals used for the average.
        val originalCount = cycles.size
        val allIntervals = cycles.mapNotNull { it.cycleLength }
        // Only intervals from 15 to 45 inclusive count, so a gap of 56 days is dropped.
        val validIntervals = allIntervals.filter {
            it >= MIN_VALID_INTERVAL && it < 46
        }
        val recentIntervals = validIntervals.takeLast(LOOKBACK_CYCLES)

        val averageCycleLength = if (recentIntervals.isEmpty()) {
            DEFAULT_CYCLE_LENGTH
        } else {
            // The mean is truncated: intervals 28, 29, 30 and 31 average 29.5 and give 29.
            recentIntervals.average().toInt().coerceIn(MIN_VALID_INTERVAL, MAX_VALID_INTERVAL)
        }
        val confidence = computeConfidence(recentIntervals)

        // The next predicted haidh start, kept only when it is not before today.
        val lastStart = cycles.lastOrNull()?.startDate
        val rawPredicted = lastStart?.let { addDays(it, averageCycleLength) }
        val today = todayKey()
        val predictedNext = rawPredicted?.takeIf { it >= today }

        // With the predicted start at day N, ovulation falls at N-14 and the fertile window runs
        // from N-19 to N-14.
        val predictedLutealStart = predictedNext?.let { addDays(it, -DEFAULT_LUTEAL_PHASE) }
        val predictedFertileWindowStart = predictedLutealStart?.let { addDays(it, -FERTILE_WINDOW_DAYS_PRE) }
        val predictedOvulationDay = predictedLutealStart

        return CyclePrediction(
            nextPeriodStart = predictedNext,
            averageCycleLength = averageCycleLength,
            confidence = confidence,
            cycleCount = originalCount,
            validIntervalCount = recentIntervals.size,
            predictedOvulationDate = predictedOvulationDay,
            predictedFertileStart = predictedFertileWindowStart,
            predictedFertileEnd = predictedLutealStart
        )
    }

    private fun computeConfidence(intervals: List<Int>): Int {
        // Fewer than two intervals give the floor value of 30.
        if (intervals.size < 2) return CONFIDENCE_FLOOR
        val mean = intervals.average()
        val variance = intervals.sumOf { (it - mean) * (it - mean) } / intervals.size.toDouble()
        val stdDev = sqrt(variance)
        // The population standard deviation costs 5 points per day. Intervals 27 and 31 have a
        // deviation of 2 and score 90. Identical intervals are capped at 95.
        return (100.0 - stdDev * 5).toInt().coerceIn(CONFIDENCE_FLOOR, CONFIDENCE_CEILING)
    }

    fun addDays(dateKey: String, delta: Int): String {
        val cal = parseToCalendar(dateKey)
        cal.add(Calendar.DAY_OF_MONTH, delta)
        return fmt.format(cal.time)
    }

    private fun dayBefore(dateKey: String): String {
        val cal = parseToCalendar(dateKey)
        cal.add(Calendar.DAY_OF_MONTH, -1)
        return fmt.format(cal.time)
    }

    private fun parseToCalendar(dateKey: String): Calendar {
        // An unparsable key raises an exception, so callers must pass valid yyyy-MM-dd keys.
        val date = fmt.parse(dateKey) ?: throw IllegalArgumentException("Bad date: $dateKey")
        return Calendar.getInstance().apply {
            time = date
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
    }

    /**
     * Uses the device clock and default time zone, matching the local midnights used by
     * parseToCalendar.
     */
    fun todayKey(): String {
        val cal = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return fmt.format(cal.time)
    }
}
