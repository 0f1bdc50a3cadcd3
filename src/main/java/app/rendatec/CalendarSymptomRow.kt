/*
 * Records one user's symptoms for one date as a serializable row.
 */
package app.rendatec

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray

/**
 * Symptoms remain an untyped JsonArray, and an absent updated_at gives null.
 */
@Serializable
data class CalendarSymptomRow(
    @SerialName("user_id") val userId: String,
    val date: String,
    val symptoms: JsonArray,
    @SerialName("updated_at") val updatedAt: String? = null
)
