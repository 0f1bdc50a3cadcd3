/*
 * Serializable prayer-log row for one user and date; userId maps to the user_id key, and every
 * prayer flag defaults to false.
 */
package app.rendatec

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PrayerLogRow(
    @SerialName("user_id") val userId: String,
    val date: String,
    val fajr: Boolean = false,
    val dhuhr: Boolean = false,
    val asr: Boolean = false,
    val maghrib: Boolean = false,
    val isha: Boolean = false,
)
