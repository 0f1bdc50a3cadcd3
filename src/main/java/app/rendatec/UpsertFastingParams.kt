/*
 * Holds one user's fasting status for a date, serialized under p_-prefixed names as upsert
 * arguments.
 */
package app.rendatec

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpsertFastingParams(
    @SerialName("p_user_id") val userId: String,
    @SerialName("p_date")    val date: String,
    @SerialName("p_is_fasted") val isFasted: Boolean
)
