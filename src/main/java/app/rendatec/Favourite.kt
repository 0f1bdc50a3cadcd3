/*
 * Pairs a user id with a restaurant id, serialized under snake_case keys.
 */
package app.rendatec

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Favourite(
    @SerialName("user_id") val userId: String,
    @SerialName("restaurant_id") val restaurantId: Long
)
