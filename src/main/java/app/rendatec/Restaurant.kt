/*
 * Holds one restaurant record that kotlinx.serialization converts to and from JSON, with
 * SerialName mapping snake_case keys onto camelCase properties.
 */
package app.rendatec

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so an object missing any key still decodes, giving id 0 and an
 * empty name when those are absent. Nullable fields also accept explicit JSON nulls.
 */
@Serializable
data class Restaurant(
    val id: Long = 0,
    val name: String = "",
    val address: String? = null,
    val cuisine: String? = null,
    @SerialName("cert_body") val certBody: String? = null,
    @SerialName("cert_reference") val certReference: String? = null,
    @SerialName("cert_reference_url") val certReferenceUrl: String? = null,
    @SerialName("expiry_date") val expiryDate: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val phone: String? = null,
    val email: String? = null,
    val website: String? = null,
    val country: String? = null,
    val postal: String? = null,
    @SerialName("verification_tier") val verificationTier: String? = null,
    val jenama: String? = null,
    @SerialName("geocode_failed") val geocodeFailed: Boolean? = null,
    val rating: Double? = null,
    @SerialName("opening_hours") val openingHours: String? = null,
)
