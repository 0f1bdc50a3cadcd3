/*
 * Serializable row pairing a user, under the user_id key, with a date string.
 */
package app.rendatec

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CalendarDateRow(
    @SerialName("user_id") val userId: String,
    val date: String
)
