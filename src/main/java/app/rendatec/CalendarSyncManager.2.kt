package app.rendatec

import android.content.Context
import android.util.Log
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.rpc
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive

/**
 * Syncs local calendar data to Supabase by reading all local
 * data and bulk-upserting it via RPCs.
 */
object CalendarSyncManager {

    /**
     * Bulk push all existing local calendar data to Supabase.
     */
    suspend fun pushToCloud(context: Context): Unit = withContext(Dispatchers.IO) {
        // With no signed-in user, nothing is read or sent.
        val userId = currentUserId() ?: return@withContext

        // Any failing call stops the remaining pushes and is only logged, not rethrown; calls that
        // already succeeded stay applied, so a retry re-sends everything and relies on the RPCs
        // being upserts.
        try {
            // Everything is read before the first network call, so the pushes and the logged
            // counts use the same snapshot.
            val fastedDates = CalendarPrefs.loadFastedDates(context)
            val haidhDates = CalendarPrefs.loadHaidhDates(context)
            val flowEntries = CalendarPrefs.loadAllFlow(context)
            val symptomEntries = CalendarPrefs.loadAllSymptoms(context)

            // Push fasting logs
            for (date in fastedDates) {
                // Only dates present locally are sent, always with completed = true; a date
                // missing locally produces no call.
                RendaTecApp.supabaseClient.postgrest.rpc(
                    "upsert_fasting_log",
                    UpsertFastingParams(supabaseUserId = userId, logDate = date, completed = true)
                )
            }

            // Push haidh logs
            for (date in haidhDates) {
                RendaTecApp.supabaseClient.postgrest.rpc(
                    "upsert_haidh_log",
                    UpsertHaidhParams(supabaseUserId = userId, logDate = date, hasHaidh = true)
                )
            }

            // Push flow logs
            for ((date, flowLevel) in flowEntries) {
                RendaTecApp.supabaseClient.postgrest.rpc(
                    "upsert_flow_log",
                    UpsertFlowParams(supabaseUserId = userId, logDate = date, flowLevel = flowLevel)
                )
            }

            // Push symptom logs
            for ((date, symptoms) in symptomEntries) {
                // Each symptom becomes one JSON primitive, so an empty list sends an empty array.
                val jsonArray = JsonArray(symptoms.map { JsonPrimitive(it) })
                RendaTecApp.supabaseClient.postgrest.rpc(
                    "upsert_symptom_log",
                    UpsertSymptomParams(
                        supabaseUserId = userId,
                        logDate = date,
                        symptoms = jsonArray
                    )
                )
            }

            // Push settings
            RendaTecApp.supabaseClient.postgrest.rpc(
                "upsert_calendar_settings",
                buildSettingsParams(context, userId)
            )

            Log.d("CalendarSync", "Bulk push: ${fastedDates.size} fasted, ${haidhDates.size} haidh, ${flowEntries.size} flow, ${symptomEntries.size} symptoms")
        } catch (e: Exception) {
            Log.e("CalendarSync", "Bulk push failed: ${e.message}")
        }
    }
}
