package app.rendatec

import android.util.Log
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.rpc
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive

suspend fun CalendarSyncManager.pushSymptoms(symptoms: List<String>, dateKey: String) {
    withContext(Dispatchers.IO) {
        // Without a signed-in user nothing is sent or logged.
        val userId = currentUserId() ?: return@withContext
        try {
            // An empty symptom list still sends an empty array.
            val params = UpsertSymptomParams(
                userId,
                dateKey,
                JsonArray(symptoms.map { JsonPrimitive(it) })
            )
            RendaTecApp.supabaseClient.postgrest.rpc("upsert_symptom_log", params)
            Log.d("CalendarSync", "Pushed symptoms $dateKey (${symptoms.size} items)")
        } catch (e: Exception) {
            // Failures are only logged; the caller never sees the exception.
            Log.e("CalendarSync", "Push symptoms failed: ${e.message}")
        }
    }
}
