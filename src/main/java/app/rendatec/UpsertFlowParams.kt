/*
 * Bundles a user id, a date string and a nullable intensity, serialized under the p_-prefixed
 * keys.
 */
package app.rendatec

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpsertFlowParams(
    @SerialName("p_user_id") val userId: String,
    @SerialName("p_date") val date: String,
    @SerialName("p_intensity") val intensity: Int?
)
