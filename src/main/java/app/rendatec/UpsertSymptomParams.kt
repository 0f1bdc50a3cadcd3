/*
 * Carries the arguments of a symptom upsert call, with each field serialized under a p_-prefixed
 * JSON key.
 */
package app.rendatec

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray

@Serializable
data class UpsertSymptomParams(
    @SerialName("p_user_id") val userId: String,
    @SerialName("p_date") val date: String,
    @SerialName("p_symptoms") val symptoms: JsonArray
)
