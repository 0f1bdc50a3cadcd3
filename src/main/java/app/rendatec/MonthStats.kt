package app.rendatec

/**
 * Aggregated prayer statistics for a single calendar month.
 *
 * @property percentage Computed as (completedPrayers × 100 / totalPrayers)
 */
data class MonthStats(
    val yearMonth: String,
    val label: String,
    val completedPrayers: Int,
    val totalPrayers: Int,
    val daysInMonth: Int
) {
    /**
     * Integer division truncates: 140 of 155 gives 90. A zero total gives 0.
     */
    val percentage: Int get() = if (totalPrayers > 0) (completedPrayers * 100) / totalPrayers else 0
}
