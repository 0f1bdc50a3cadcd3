/*
 * Turns one Gregorian month into a flat list of grid cells. Padding entries come first, then one
 * day entry per date. Each day entry merges the caller's per-date lookups with Hijri conversion
 * and reason data from CalendarHijriUtil. All lookups are keyed by the zero-padded year-month-day
 * string that dateKey builds, so callers must store their data under that same format.
 */
package app.rendatec

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

object CalendarLogBuilder {

    /**
     * Builds grid cells for [gregYear] / [gregMonth] (1-based month),
     * starting with padding cells up to the first weekday of the month.
     */
    fun buildMonthCells(
        gregYear: Int,
        gregMonth: Int,
        prayerCountFor: (String) -> Int,
        isFastedOn: (String) -> Boolean,
        isHaidhOn: (String) -> Boolean,
        flowFor: (String) -> Int? = { null },
        symptomsFor: (String) -> List<String> = { emptyList() }
    ): List<CalendarCellEntry> {
        val out = mutableListOf<CalendarCellEntry>()
        val first = GregorianCalendar(gregYear, gregMonth - 1, 1)
        // DAY_OF_WEEK is 1 for Sunday, so the grid starts on Sunday; a month beginning on a
        // Wednesday (4) gets 3 padding cells.
        val leadingEmpty = first.get(Calendar.DAY_OF_WEEK) - 1
        repeat(leadingEmpty) { out += CalendarCellEntry.Padding }

        val daysInMonth = first.getActualMaximum(Calendar.DAY_OF_MONTH)
        val now = Calendar.getInstance()
        // Rebuilt from year, month and day only, so its millis are local midnight and today's own
        // cell does not compare as future.
        val today = GregorianCalendar(
            now.get(Calendar.YEAR),
            now.get(Calendar.MONTH),
            now.get(Calendar.DAY_OF_MONTH)
        )
        val todayKey = dateKey(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH))
        val todayTime = today.timeInMillis

        for (day in 1..daysInMonth) {
            val key = dateKey(gregYear, gregMonth, day)
            val hijri = CalendarHijriUtil.gregorianToHijri(gregYear, gregMonth, day)
            val forbidden = CalendarHijriUtil.getForbiddenReason(gregYear, gregMonth, day)
            val sunnah = CalendarHijriUtil.getSunnahReasons(gregYear, gregMonth, day)
            val cellTime = GregorianCalendar(gregYear, gregMonth - 1, day).timeInMillis
            // Future cells report zero prayers and no fast whatever is stored, but haidh, flow and
            // symptoms are still read for them.
            val isFuture = cellTime > todayTime
            val hasHaidh = isHaidhOn(key)
            // flowFor is asked only on haidh days; other days keep a null intensity.
            val intensity = if (hasHaidh) flowFor(key) else null
            out += CalendarCellEntry.Day(
                ConsolidatedDayLog(
                    dateKey = key,
                    gregorianDay = day,
                    gregorianMonth = gregMonth,
                    gregorianYear = gregYear,
                    hijriDay = hijri.day,
                    hijriMonth = hijri.month,
                    hijriYear = hijri.year,
                    hijriMonthName = hijri.monthName,
                    prayerCount = if (isFuture) 0 else prayerCountFor(key),
                    isFasted = !isFuture && isFastedOn(key),
                    isHaidh = hasHaidh,
                    flowIntensity = intensity,
                    symptoms = symptomsFor(key),
                    sunnahReasons = sunnah,
                    forbiddenReason = forbidden,
                    isToday = key == todayKey,
                    isFuture = isFuture
                )
            )
        }
        return out
    }

    /**
     * Expects a 1-based month; Locale.US keeps ASCII digits under any device locale, so (2024, 3,
     * 5) gives "2024-03-05".
     */
    fun dateKey(year: Int, month: Int, day: Int): String =
        String.format(Locale.US, "%04d-%02d-%02d", year, month, day)

    /**
     * Adds 1 to Calendar's 0-based MONTH to match the overload above.
     */
    fun dateKey(cal: Calendar): String = dateKey(
        cal.get(Calendar.YEAR),
        cal.get(Calendar.MONTH) + 1,
        cal.get(Calendar.DAY_OF_MONTH)
    )
}
