package app.rendatec

import kotlinx.serialization.Serializable

/**
 * Every field is nullable, so null values still decode.
 */
@Serializable
private data class FeedbackRow(
    val stars: Int?,
    val missing: String?,
    val email: String?
)
