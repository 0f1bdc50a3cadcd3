/*
 * Bundles a user id and a date string with a boolean flag, serialized under the p_-prefixed keys.
 */
package app.rendatec

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpsertHaidhParams(
    @SerialName("p_user_id") val userId: String,
    @SerialName("p_date") val date: String,
    @SerialName("p_is_haidh") val isHaidh: Boolean
)
