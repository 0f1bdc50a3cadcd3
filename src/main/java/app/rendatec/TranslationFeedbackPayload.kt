/*
 * Holds a user's suggested translation correction in a form kotlinx.serialization can encode.
 */
package app.rendatec

import kotlinx.serialization.Serializable

/**
 * Property names become JSON keys as written, and the two nullable fields default to null.
 */
@Serializable
private data class TranslationFeedbackPayload(
    val user_locale: String,
    val screen_name: String? = null,
    val original_text: String,
    val suggested_text: String,
    val user_note: String? = null,
    val app_version: String
)
