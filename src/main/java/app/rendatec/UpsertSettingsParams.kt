/*
 * Bundles a user's settings into one serializable argument set, with each property written under
 * its p_-prefixed key.
 */
package app.rendatec

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Both JsonObject fields are written as nested JSON, and this class does not check their contents.
 */
@Serializable
data class UpsertSettingsParams(
    @SerialName("p_user_id") val userId: String,
    @SerialName("p_qadha_owed") val qadhaOwed: JsonObject,
    @SerialName("p_haidh_feature_on") val haidhFeatureOn: Boolean,
    @SerialName("p_haidh_options") val haidhOptions: JsonObject,
    @SerialName("p_period_reminder_days") val periodReminderDays: Int,
)
