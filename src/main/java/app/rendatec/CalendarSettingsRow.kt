/*
 * Models one user's calendar settings row for kotlinx.serialization, mapping snake_case JSON keys
 * to camelCase properties.
 */
package app.rendatec

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Qadha and haidh options stay raw JsonObjects, and a missing updated_at decodes as null.
 */
@Serializable
data class CalendarSettingsRow(
    @SerialName("user_id") val userId: String,
    @SerialName("qadha_owed") val qadhaOwed: JsonObject,
    @SerialName("haidh_feature_on") val haidhFeatureOn: Boolean,
    @SerialName("haidh_options") val haidhOptions: JsonObject,
    @SerialName("period_reminder_days") val periodReminderDays: Int,
    @SerialName("updated_at") val updatedAt: String? = null
)
