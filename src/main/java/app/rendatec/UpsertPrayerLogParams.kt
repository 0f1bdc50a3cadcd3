/*
 * Holds one user's date and five boolean prayer flags as a single serializable argument set.
 */
package app.rendatec

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON keys come from each SerialName, so renaming a property leaves the serialized output
 * unchanged.
 */
@Serializable
internal data class UpsertPrayerLogParams(
    @SerialName("p_user_id") val userId: String,
    @SerialName("p_date") val date: String,
    @SerialName("p_fajr") val fajr: Boolean,
    @SerialName("p_dhuhr") val dhuhr: Boolean,
    @SerialName("p_asr") val asr: Boolean,
    @SerialName("p_maghrib") val maghrib: Boolean,
    @SerialName("p_isha") val isha: Boolean,
)
