package app.rendatec

import java.text.Normalizer
import java.util.Calendar
import java.util.GregorianCalendar
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Hijri (Islamic) calendar conversion using Julian Day Number algorithm.
 *
 * Pure Kotlin — no Android dependencies.
 */
object CalendarHijriUtil {

    // ---------------------------------------------------------------------------
    // Month name tables (index 0 = Muharram = month 1)
    // ---------------------------------------------------------------------------
    val HIJRI_MONTH_NAMES = listOf(
        "Muharram", "Safar", "Rabi' al-Awwal", "Rabi' al-Akhir",
        "Jumada al-Awwal", "Jumada al-Akhir", "Rajab", "Sha'ban",
        "Ramadan", "Shawwal", "Dhul Qa'dah", "Dhul Hijjah"
    )

    /**
     * Same order as HIJRI_MONTH_NAMES; both lists are indexed by month - 1.
     */
    val HIJRI_MONTH_NAMES_SHORT = listOf(
        "Muh", "Saf", "RA1", "RA2", "JA1", "JA2",
        "Raj", "Sha", "Ram", "Shw", "DQD", "DHJ"
    )

    // ---------------------------------------------------------------------------
    // Data class
    // ---------------------------------------------------------------------------
    data class HijriDate(val day: Int, val month: Int, val year: Int) {
        // A month outside 1–12 gives "?" instead of an index exception.
        val monthName: String
            get() = if (month in 1..12) HIJRI_MONTH_NAMES[month - 1] else "?"

        val monthShort: String
            get() = if (month in 1..12) HIJRI_MONTH_NAMES_SHORT[month - 1] else "?"

        fun formatLong(): String = "$day $monthName $year"
        fun formatShort(): String = "$day $monthShort $year"

        // String templates and logs show the long form, e.g. "1 Ramadan 1447".
        override fun toString(): String = formatLong()
    }

    // ---------------------------------------------------------------------------
    // Core algorithm — Julian Day Number conversions
    // ---------------------------------------------------------------------------

    /** Convert Gregorian date to Julian Day Number. */
    private fun gregorianToJulianDay(year0: Int, month0: Int, day: Int): Long {
        var year = year0
        var month = month0
        // January and February count as months 13 and 14 of the previous year, so the leap day
        // falls at the end of the year. Worked value: 2000-01-01 uses year 1999, month 13 and b =
        // -13, which gives 2451545.
        if (month <= 2) { year--; month += 12 }
        val a = year / 100
        val b = 2 - a + a / 4
        return floor(365.25 * (year + 4716)).toLong() +
                floor(30.6001 * (month + 1)).toLong() + day + b - 1524L
    }

    /** Convert Hijri date to Julian Day Number. */
    private fun hijriToJulianDay(year: Int, month: Int, day: Int): Long {
        // ceil(29.5 * (month - 1)) counts the days before a month when months alternate 30 and 29
        // days: month 2 gives 30, month 3 gives 59. (3 + 11 * year) / 30 adds the leap days of the
        // 30-year cycle. Worked value: 1 Muharram 1 gives 1 + 0 + 0 + 0 + 1948439 = 1948440.
        return day + ceil(29.5 * (month - 1)).toLong() +
                (year - 1) * 354L + ((3 + 11 * year) / 30) + 1948439L
    }

    /** Convert Julian Day Number to Gregorian Calendar. */
    private fun julianDayToGregorian(jd: Long): Calendar {
        // 146097 is the length of a 400-year Gregorian cycle, 1461 of a 4-year cycle, and 153 of a
        // 5-month run starting in March. Internally the year starts in March, and j6 / 10 moves
        // January and February into the next year.
        val j1 = jd + 32044L
        val j2 = (4 * j1 + 3) / 146097L
        val j3 = j1 - 146097L * j2 / 4L
        val j4 = (4 * j3 + 3) / 1461L
        val j5 = j3 - 1461L * j4 / 4L
        val j6 = (5 * j5 + 2) / 153L
        val day = (j5 - (153L * j6 + 2) / 5L + 1L).toInt()
        // Subtract 1 because Calendar months are 0-based.
        val month = (j6 + 3 - 12L * (j6 / 10L)).toInt() - 1 // Calendar 0-indexed
        val year = (100L * j2 + j4 - 4800L + j6 / 10L).toInt()
        // GregorianCalendar(y, m, d) is midnight in the default time zone. The countdown methods
        // compare against this instant.
        return GregorianCalendar(year, month, day)
    }

    /** Convert Julian Day Number to Hijri date. */
    private fun julianDayToHijri(jd: Long): HijriDate {
        // 10631 is the length of a 30-year cycle: 30 * 354 + 11 leap days. n counts whole cycles,
        // and the rest of the day count is split into year, month and day below.
        val l1 = jd - 1937809L
        val n = l1 / 10631L
        val l2 = jd - 1937808L - 10631L * n + 354L
        val j = ((10985L - l2) / 5316L) * (50L * l2 / 17719L) +
                (l2 / 5670L) * (43L * l2 / 15238L)
        val l3 = l2 - ((30 - j) / 15L) * (17719L * j / 50L) -
                (j / 16L) * (15238L * j / 43L) + 29L
        val month = (24L * l3 / 709L).toInt()
        val day = (l3 - 709L * month / 24L).toInt()
        val year = (30L * n + j - 30L).toInt()
        return HijriDate(day, month, year)
    }

    // ---------------------------------------------------------------------------
    // Public API — Conversions
    // ---------------------------------------------------------------------------

    /** Convert a Gregorian date to a Hijri date. */
    fun gregorianToHijri(gregYear: Int, gregMonth: Int, gregDay: Int): HijriDate {
        return julianDayToHijri(gregorianToJulianDay(gregYear, gregMonth, gregDay))
    }

    /** Convert a Gregorian date to a Hijri date. */
    fun gregorianToHijri(cal: Calendar): HijriDate {
        // Calendar.MONTH is 0-based, and the conversion expects 1–12.
        return gregorianToHijri(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
    }

    /** Convert a Hijri date to a Gregorian Calendar. */
    fun hijriToGregorian(hijriYear: Int, hijriMonth: Int, hijriDay: Int): Calendar {
        return julianDayToGregorian(hijriToJulianDay(hijriYear, hijriMonth, hijriDay))
    }

    // ---------------------------------------------------------------------------
    // Public API — Queries
    // ---------------------------------------------------------------------------

    /** Get the current Hijri year. */
    fun getCurrentHijriYear(cal: Calendar = Calendar.getInstance()): Int {
        return gregorianToHijri(cal).year
    }

    /** Get the Gregorian date for Ramadan start (1 Ramadan) of the given Hijri year. */
    fun getRamadanStart(hijriYear: Int): Calendar = hijriToGregorian(hijriYear, 9, 1)

    /** Get the Gregorian date for Shawwal start (1 Shawwal) of the given Hijri year. */
    fun getShawwalStart(hijriYear: Int): Calendar = hijriToGregorian(hijriYear, 10, 1)

    /** Get the Hijri (month, year) pairs covered by the given Gregorian month. */
    fun getHijriMonthsForGregorianMonth(gregYear: Int, gregMonth: Int): List<Pair<Int, Int>> {
        val first = gregorianToHijri(gregYear, gregMonth, 1)
        // gregMonth is 1–12, and the GregorianCalendar constructor takes 0–11.
        val daysInMonth = GregorianCalendar(gregYear, gregMonth - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH)
        val last = gregorianToHijri(gregYear, gregMonth, daysInMonth)

        // The first, 16th and last days are compared: when three Hijri months overlap, the middle
        // one (29 or 30 days) always holds the 16th, so the result holds one to three pairs.
        val mid = gregorianToHijri(gregYear, gregMonth, 16)
        return if (first.month == last.month && first.year == last.year) {
            listOf(first.month to first.year)
        } else {
            listOf(first.month to first.year, mid.month to mid.year, last.month to last.year).distinct()
        }
    }

    /** Format header string: "Dhul Qa'dah – Dhul Hijjah 1447" style. */
    fun formatHijriHeaderForMonth(gregYear: Int, gregMonth: Int): String {
        val months = getHijriMonthsForGregorianMonth(gregYear, gregMonth)
        // The list is always size one to three, so the empty string is never returned here.
        return when (months.size) {
            1 -> {
                val (hm, hy) = months[0]
                "${HIJRI_MONTH_NAMES[hm - 1]} $hy"
            }
            2 -> {
                val (hm1, hy1) = months[0]
                val (hm2, hy2) = months[1]
                val name1 = HIJRI_MONTH_NAMES[hm1 - 1]
                val name2 = HIJRI_MONTH_NAMES[hm2 - 1]
                // The year is shown once when both months share it, otherwise each month gets its
                // own year, e.g. "Dhul Hijjah 1446 – Muharram 1447".
                if (hy1 == hy2) "$name1 – $name2 $hy1" else "$name1 $hy1 – $name2 $hy2"
            }
            3 -> months.joinToString(" – ") { (hm, hy) -> "${HIJRI_MONTH_NAMES[hm - 1]} $hy" }
            else -> ""
        }
    }

    /** Normalize a Hijri month string to its standard full name. */
    fun normalizeHijriMonth(raw: String): String {
        if (raw.isBlank()) return raw
        // NFD splits accented letters so the combining marks can be dropped, e.g. "Ramaḍān"
        // becomes "ramadan". Apostrophes and the ʿ/ʾ letters are removed, so "Sha'ban" becomes
        // "shaban".
        val stripped = Normalizer.normalize(raw, Normalizer.Form.NFD)
            .replace(Regex("""\p{InCombiningDiacriticalMarks}+"""), "")
            .replace("'", "").replace("`", "").replace("ʿ", "").replace("ʾ", "")
            .replace("-", " ")
            .lowercase().trim()
            .replace(Regex("""\s+"""), " ")

        // Order matters: the "thani"/"akhir" checks must come before plain "rabi" and "jumada", or
        // every Rabi' or Jumada month would map to the first of its pair. Input that matches no
        // case comes back as the original raw string, not the stripped one.
        return when {
            "muharram" in stripped -> HIJRI_MONTH_NAMES[0]
            "safar" in stripped -> HIJRI_MONTH_NAMES[1]
            "rabi" in stripped && ("thani" in stripped || "akhir" in stripped) -> HIJRI_MONTH_NAMES[3]
            "rabi" in stripped -> HIJRI_MONTH_NAMES[2]
            "jumada" in stripped && ("thani" in stripped || "akhir" in stripped) -> HIJRI_MONTH_NAMES[5]
            "jumada" in stripped -> HIJRI_MONTH_NAMES[4]
            "rajab" in stripped -> HIJRI_MONTH_NAMES[6]
            "shaban" in stripped || "shaaban" in stripped -> HIJRI_MONTH_NAMES[7]
            "ramadan" in stripped -> HIJRI_MONTH_NAMES[8]
            "shawwal" in stripped || "shawal" in stripped -> HIJRI_MONTH_NAMES[9]
            "dhu" in stripped && ("hijjah" in stripped || "hijja" in stripped) -> HIJRI_MONTH_NAMES[11]
            "dhu" in stripped && ("qadah" in stripped || "qada" in stripped) -> HIJRI_MONTH_NAMES[10]
            else -> raw
        }
    }

    // ---------------------------------------------------------------------------
    // Public API — Fasting helpers
    // ---------------------------------------------------------------------------

    /** Returns true if the given Gregorian date falls within the Hijri month of Ramadan (9). */
    fun isRamadan(gregYear: Int, gregMonth: Int, gregDay: Int): Boolean {
        return gregorianToHijri(gregYear, gregMonth, gregDay).month == 9
    }

    fun isRamadan(cal: Calendar): Boolean = isRamadan(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))

    /** Returns true if the date falls on a forbidden fasting day (Eid al-Fitr, Eid al-Adha or Tasyrik days). */
    fun isForbiddenFastDay(gregYear: Int, gregMonth: Int, gregDay: Int): Boolean {
        val h = gregorianToHijri(gregYear, gregMonth, gregDay)
        if (h.month == 10 && h.day == 1) return true // 1 Shawwal
        if (h.month == 12 && h.day in 10..13) return true // Eid al-Adha and Tasyrik days
        return false
    }

    fun isForbiddenFastDay(cal: Calendar): Boolean = isForbiddenFastDay(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))

    /** Returns the reason string for why fasting is forbidden, or null if not forbidden. */
    fun getForbiddenReason(gregYear: Int, gregMonth: Int, gregDay: Int): String? {
        val h = gregorianToHijri(gregYear, gregMonth, gregDay)
        return when {
            h.month == 10 && h.day == 1 -> "Eid al-Fitr (1 Shawwal)"
            h.month == 12 && h.day == 10 -> "Eid al-Adha (10 Dhul Hijjah)"
            h.month == 12 && h.day in 11..13 -> "Tasyrik Day (${h.day} Dhul Hijjah)"
            else -> null
        }
    }

    /** Returns the reasons why the date is a sunnah fasting day; empty on forbidden fasting days. */
    fun getSunnahReasons(gregYear: Int, gregMonth: Int, gregDay: Int): List<String> {
        // Forbidden days return empty before any check runs. A Monday that is 10 Dhul Hijjah gets
        // no reasons, and 13 Dhul Hijjah is never listed as Ayyam al-Bid.
        if (isForbiddenFastDay(gregYear, gregMonth, gregDay)) return emptyList()
        val reasons = mutableListOf<String>()
        // This calendar is used only to find the day of week.
        val cal = GregorianCalendar(gregYear, gregMonth - 1, gregDay)
        val h = gregorianToHijri(gregYear, gregMonth, gregDay)

        // Monday & Thursday (always excluding forbidden days)
        val dow = cal.get(Calendar.DAY_OF_WEEK)
        when (dow) {
            Calendar.MONDAY -> reasons.add("Monday fast")
            Calendar.THURSDAY -> reasons.add("Thursday fast")
        }

        // 13th, 14th, 15th of every Hijri month (Ayyam al-Bid)
        if (h.day in 13..15) reasons.add("Ayyam al-Bid (${h.day} ${h.monthName})")

        // 1st–9th of Dhul Hijjah (especially Day of Arafah)
        if (h.month == 12 && h.day in 1..9) {
            // Day 9 gets its own label. Days 1–8 get an ordinal, e.g. "3rd Dhul Hijjah".
            reasons.add(when (h.day) {
                9 -> "Day of Arafah (9 Dhul Hijjah)"
                else -> "${h.day}${ordinalSuffix(h.day)} Dhul Hijjah"
            })
        }

        // 9th of Muharram (Tasu'a)
        if (h.month == 1 && h.day == 9) reasons.add("Tasu'a (9 Muharram)")

        // 10th of Muharram (Ashura)
        if (h.month == 1 && h.day == 10) reasons.add("Ashura (10 Muharram)")

        // 6 days of Shawwal
        if (h.month == 10 && h.day in 2..29) reasons.add("6 Days of Shawwal")

        return reasons
    }

    /** Returns the reasons why the date is a sunnah fasting day; empty on forbidden fasting days. */
    fun getSunnahReasons(cal: Calendar): List<String> {
        return getSunnahReasons(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
    }

    private fun ordinalSuffix(n: Int): String {
        // 11, 12 and 13 take "th" even though they end in 1, 2 and 3.
        if (n in 11..13) return "th"
        return when (n % 10) {
            1 -> "st"
            2 -> "nd"
            3 -> "rd"
            else -> "th"
        }
    }

    // ---------------------------------------------------------------------------
    // Public API — Ramadan countdown
    // ---------------------------------------------------------------------------

    /** Returns a Calendar for 1 Ramadan of the current or next Ramadan. */
    fun getNextRamadanStart(fromCal: Calendar = Calendar.getInstance()): Calendar {
        val hy = gregorianToHijri(fromCal)
        var targetYear = hy.year
        // In or after Ramadan, the next one falls in the following Hijri year.
        if (hy.month >= 9) targetYear++ // already in or past Ramadan this year
        val ramadanStart = getRamadanStart(targetYear)
        // If today's date is already past Ramadan start for the computed year, move to next year
        if (ramadanStart.timeInMillis <= fromCal.timeInMillis) {
            // The start is local midnight, so a start equal to or earlier than fromCal has already
            // begun, and the following year is used instead.
            return getRamadanStart(targetYear + 1)
        }
        return ramadanStart
    }

    /** Returns the number of days until the next Ramadan. */
    fun daysUntilNextRamadan(fromCal: Calendar = Calendar.getInstance()): Int {
        val ramadan = getNextRamadanStart(fromCal)
        val diff = ramadan.timeInMillis - fromCal.timeInMillis
        // Integer division drops partial days, so 2.5 days gives 2. Clamping keeps the result from
        // going below zero.
        return (diff / (1000L * 60 * 60 * 24)).toInt().coerceAtLeast(0)
    }

    // ---------------------------------------------------------------------------
    // Public API — Hijri year determination (for Qadha logic)
    // ---------------------------------------------------------------------------

    /**
     * Returns the Hijri year when Ramadan ended (the Hijri year being compensated).
     * If currently after Ramadan (Shawwal/Dhul Qa'dah/Dhul Hijjah), the year is the current year.
     * If currently Muharram through Ramadan, the most recent completed Ramadan was in the previous year.
     */
    fun getQadhaHijriYear(cal: Calendar = Calendar.getInstance()): Int {
        val hy = gregorianToHijri(cal)
        // During Ramadan (month 9) the current Ramadan has not ended, so the previous year is
        // returned.
        return if (hy.month >= 10) {
            // After Ramadan ends: Shawwal 10 through Dhul Hijjah 12
            hy.year
        } else {
            // Before or during Ramadan: most recent Ramadan ended in previous year
            hy.year - 1
        }
    }
}
