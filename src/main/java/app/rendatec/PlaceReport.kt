package app.rendatec

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One row of `place_reports`: a user's report of a problem with a restaurant's listing. */
@Serializable
data class PlaceReport(
    @SerialName("restaurant_id") val restaurantId: String,
    @SerialName("restaurant_name") val restaurantName: String,
    @SerialName("report_text") val reportText: String,
    val platform: String
)
