/*
 * Serializable row of per-prayer qadha counts for one user and date, with JSON key user_id.
 */
package app.rendatec

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QadhaLogRow(
    @SerialName("user_id") val userId: String,
    val date: String,
    val fajr: Int = 0,
    val dhuhr: Int = 0,
    val asr: Int = 0,
    val maghrib: Int = 0,
    val isha: Int = 0,
    val unspecified: Int = 0,
)
