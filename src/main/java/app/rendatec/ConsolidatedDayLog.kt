/*
 * Holds one day's combined record of Gregorian and Hijri dates, prayer, fasting and cycle
 * tracking, with flags derived from its reason fields.
 */
package app.rendatec

data class ConsolidatedDayLog(
    val dateKey: String,
    val gregorianDay: Int,
    val gregorianMonth: Int,
    val gregorianYear: Int,
    val hijriDay: Int,
    val hijriMonth: Int,
    val hijriYear: Int,
    val hijriMonthName: String,
    val prayerCount: Int,
    val isFasted: Boolean,
    val isHaidh: Boolean,
    val flowIntensity: Int?,
    val symptoms: List<String>,
    val sunnahReasons: List<String>,
    val forbiddenReason: String?,
    val isToday: Boolean,
    val isFuture: Boolean
) {
    /**
     * True when at least one sunnah reason is listed; an empty list gives false.
     */
    val isSunnahDay: Boolean get() = sunnahReasons.isNotEmpty()
    /**
     * Depends only on whether forbiddenReason is null, not on its content.
     */
    val isForbiddenDay: Boolean get() = forbiddenReason != null
}
