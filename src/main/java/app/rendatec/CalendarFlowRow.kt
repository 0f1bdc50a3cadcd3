/*
 * Serializable row holding a user's intensity for one date.
 */
package app.rendatec

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CalendarFlowRow(
    @SerialName("user_id") val userId: String,
    val date: String,
    val intensity: Int,
    @SerialName("updated_at") val updatedAt: String? = null
)
