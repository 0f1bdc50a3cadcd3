/*
 * Tracks which of the five daily prayers were completed on one date string.
 */
package app.rendatec

import kotlinx.serialization.Serializable

@Serializable
data class DayLog(
    val date: String,
    val prayers: Map<String, Boolean> = mapOf(
        "Fajr" to false, "Dhuhr" to false, "Asr" to false, "Maghrib" to false, "Isha" to false
    )
) {
    /**
     * Counts true values; it is recomputed on each access and is not serialized.
     */
    val completedCount: Int get() = prayers.values.count { it }
    val isAllCompleted: Boolean get() = completedCount == 5
}
