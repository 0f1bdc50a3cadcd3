/*
 * Holds one immutable snapshot of prayer-widget values; every field has a default, so
 * PrayerWidgetData() builds a placeholder with dashes, zeros and empty collections.
 */
package app.rendatec

/**
 * All twelve fields are vals, so a changed value needs copy(), and the generated equality compares
 * all of them.
 */
data class PrayerWidgetData(
    val nextPrayerName: String = "—",
    val nextPrayerTime: String = "—",
    val minutesUntilNext: Long = 0,
    val prayers: List<WidgetPrayerEntry> = emptyList(),
    val streak: Int = 0,
    val overallLast30Pct: Int = 0,
    val completionRates: Map<String, Float> = emptyMap(),
    val thisMonthPct: Int = 0,
    val lastMonthPct: Int = 0,
    val hijriDate: String = "",
    val gregorianDate: String = "",
    val locationLabel: String = ""
)
