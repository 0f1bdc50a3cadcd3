/*
 * Carries one submitted entry's contact and certification details as a kotlinx-serializable
 * record.
 */
package app.rendatec

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Nullable fields default to null and may be absent when decoding, but isCertified has no default,
 * so it must be present.
 */
@Serializable
data class PendingSubmission(
    val name: String,
    val address: String,
    val phone: String,
    val country: String? = null,
    val cuisine: String? = null,
    val email: String? = null,
    @SerialName("is_certified") val isCertified: Boolean,
    @SerialName("cert_body") val certBody: String? = null,
    @SerialName("cert_ref") val certRef: String? = null
)
