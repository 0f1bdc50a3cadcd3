package app.rendatec

import android.content.Context
import android.util.Log
import androidx.core.content.edit
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add

object CalendarSyncManager {

    fun currentUserId(): String? = RendaTecApp.supabaseClient.auth.currentUserOrNull()?.id

    /**
     * Call after the user logs in successfully.
     * 1. Pulls all calendar data from Supabase
     * 2. Merges with local SharedPreferences
     * 3. Pushes the merged result back
     */
    suspend fun syncOnLogin(context: Context) = withContext(Dispatchers.IO) {
        // Without a signed-in user there is nothing to sync, so this returns without touching
        // local data or the network.
        currentUserId() ?: return@withContext
        // Pull runs first so the push sends the union of local and remote data, not local data
        // alone.
        pullAndMerge(context)
        pushToCloud(context)
    }

    /**
     * Push all local calendar data to Supabase (upsert).
     */
    suspend fun pushToCloud(context: Context) = withContext(Dispatchers.IO) {
        val uid = currentUserId() ?: return@withContext
        try {
            // ── Fasted logs ──────────────────────────────────────────────────
            val fastedDates = CalendarPrefs.loadFastedDates(context)
            for (date in fastedDates) {
                RendaTecApp.supabaseClient.from("fasting_logs")
                    .upsert(CalendarDateRow(date = date, userId = uid)) {
                        // One row per user and date. Postgres needs a unique constraint on this
                        // pair for ON CONFLICT to resolve.
                        onConflict = "user_id,date"
                        // Existing rows are left unchanged, and re-pushing the same date set adds
                        // no rows.
                        ignoreDuplicates = true
                    }
            }
            // Remove dates that were deleted locally
            RendaTecApp.supabaseClient.from("fasting_logs").delete {
                // Delete runs after the upserts, so dates just pushed are never removed.
                filter { eq("user_id", uid) }
                // With no local dates the only filter is the user, so every fasting row for this
                // user is deleted.
                if (fastedDates.isNotEmpty()) {
                    filter { not { isIn("date", fastedDates.toList()) } }
                }
            }

            // ── Haidh logs ───────────────────────────────────────────────────
            val haidhDates = CalendarPrefs.loadHaidhDates(context)
            for (date in haidhDates) {
                RendaTecApp.supabaseClient.from("haidh_logs")
                    .upsert(CalendarDateRow(date = date, userId = uid)) {
                        onConflict = "user_id,date"
                        ignoreDuplicates = true
                    }
            }
            // Same rule as fasting logs: an empty local set clears all of this user's haidh rows.
            RendaTecApp.supabaseClient.from("haidh_logs").delete {
                filter { eq("user_id", uid) }
                if (haidhDates.isNotEmpty()) {
                    filter { not { isIn("date", haidhDates.toList()) } }
                }
            }

            // ── Flow logs ────────────────────────────────────────────────────
            val flow = CalendarPrefs.loadFlow(context)
            for ((date, intensity) in flow) {
                RendaTecApp.supabaseClient.from("flow_logs")
                    .upsert(CalendarFlowRow(date = date, intensity = intensity, userId = uid)) {
                        // Without ignoreDuplicates, an existing row for the date gets the local
                        // intensity.
                        onConflict = "user_id,date"
                    }
            }
            RendaTecApp.supabaseClient.from("flow_logs").delete {
                filter { eq("user_id", uid) }
                if (flow.isNotEmpty()) {
                    filter { not { isIn("date", flow.keys.toList()) } }
                }
            }

            // ── Symptom logs ─────────────────────────────────────────────────
            val symptoms = CalendarPrefs.loadSymptoms(context)
            for ((date, list) in symptoms) {
                // Symptoms are sent as a JSON array of strings, for example ["a","b"], one row per
                // date.
                val jsonArr = kotlinx.serialization.json.buildJsonArray {
                    list.forEach { add(it) }
                }
                RendaTecApp.supabaseClient.from("symptom_logs")
                    .upsert(CalendarSymptomRow(date = date, symptoms = jsonArr, userId = uid)) {
                        onConflict = "user_id,date"
                    }
            }
            RendaTecApp.supabaseClient.from("symptom_logs").delete {
                filter { eq("user_id", uid) }
                if (symptoms.isNotEmpty()) {
                    filter { not { isIn("date", symptoms.keys.toList()) } }
                }
            }

            // ── Settings ─────────────────────────────────────────────────────
            RendaTecApp.supabaseClient.from("calendar_settings")
                .upsert(
                    CalendarSettingsRow(
                        userId = uid,
                        notifReminder = CalendarPrefs.isNotifReminderEnabled(context),
                        notifSunsetFast = CalendarPrefs.isNotifSunsetFastEnabled(context),
                        notifSunriseFast = CalendarPrefs.isNotifSunriseFastEnabled(context),
                        notifSeasonal = CalendarPrefs.isNotifSeasonalEnabled(context),
                        calMethod = CalendarPrefs.getCalMethod(context),
                        quranProgress = CalendarPrefs.getQuranProgress(context)
                    )
                ) {
                    // Settings hold a single row per user, so each push replaces it.
                    onConflict = "user_id"
                }

            Log.d("CalendarSync", "Push complete: ${fastedDates.size} fasted, ${haidhDates.size} haidh, ${flow.size} flow, ${symptoms.size} symptoms")
        } catch (e: Exception) {
            // Any exception stops the push where it happened, so tables handled earlier stay
            // updated and later ones do not.
            Log.e("CalendarSync", "Push failed: ${e.message}")
        }
    }

    /** Returns the content of a JSON primitive, or null when it is not a usable string. */
    fun readString(element: JsonElement): String? =
        (element as? JsonPrimitive)?.let { p ->
            p.content.takeIf { s -> s.isNotBlank() && s != "null" }
        }

    /** Writes the remote settings row into the local calendar preferences. */
    fun mergeSettings(context: Context, remoteSettings: CalendarSettingsRow) {
        // The KTX edit block applies all six values in one commit.
        context.getSharedPreferences("calendar_data", Context.MODE_PRIVATE).edit {
            putBoolean("notif_reminder",    remoteSettings.notifReminder)
            putBoolean("notif_sunset_fast", remoteSettings.notifSunsetFast)
            putBoolean("notif_sunrise_fast",remoteSettings.notifSunriseFast)
            putBoolean("notif_seasonal",    remoteSettings.notifSeasonal)
            putString("cal_method",         remoteSettings.calMethod)
            putInt("quran_progress",        remoteSettings.quranProgress)
        }
    }

    // ─── Private ─────────────────────────────────────────────────────────────

    private suspend fun pullAndMerge(context: Context) = withContext(Dispatchers.IO) {
        val uid = currentUserId() ?: return@withContext
        try {
            // ── Fasted logs ──────────────────────────────────────────────────
            val remoteFasted = RendaTecApp.supabaseClient.from("fasting_logs")
                .select { filter { eq("user_id", uid) } }
                .decodeList<CalendarDateRow>()
                .map { it.date }
                .toSet()

            // ── Haidh logs ───────────────────────────────────────────────────
            val remoteHaidh = RendaTecApp.supabaseClient.from("haidh_logs")
                .select { filter { eq("user_id", uid) } }
                .decodeList<CalendarDateRow>()
                .map { it.date }
                .toSet()

            // ── Flow logs ────────────────────────────────────────────────────
            val remoteFlow = RendaTecApp.supabaseClient.from("flow_logs")
                .select { filter { eq("user_id", uid) } }
                .decodeList<CalendarFlowRow>()
                .associate { it.date to it.intensity }

            // ── Symptom logs ─────────────────────────────────────────────────
            val remoteSymptomRows = RendaTecApp.supabaseClient.from("symptom_logs")
                .select { filter { eq("user_id", uid) } }
                .decodeList<CalendarSymptomRow>()
            // If two rows share a date, associate keeps the last one.
            val remoteSymptoms = remoteSymptomRows.associate { row ->
                val list = row.symptoms.mapNotNull { readString(it) }
                row.date to list
            }

            // ── Settings (merge: only override if remote has a row) ───────────
            val remoteSettings = RendaTecApp.supabaseClient.from("calendar_settings")
                .select { filter { eq("user_id", uid) } }
                .decodeList<CalendarSettingsRow>()
                .firstOrNull()

            // ── Merge dates into SharedPreferences ───────────────────────────
            val localFasted = CalendarPrefs.loadFastedDates(context)
            val localHaidh  = CalendarPrefs.loadHaidhDates(context)
            // Dates are merged as a union. Local {a,b} and remote {b,c} become {a,b,c}, so a date
            // is never removed here.
            CalendarPrefs.saveFastedDates(context, localFasted + remoteFasted)
            CalendarPrefs.saveHaidhDates(context, localHaidh + remoteHaidh)

            // Merge flow
            CalendarPrefs.mergeFlow(context, remoteFlow)

            // Merge symptoms
            CalendarPrefs.mergeSymptoms(context, remoteSymptoms)

            // Local settings are kept when the cloud has no row. When it has one, the remote
            // values override every local setting.
            if (remoteSettings != null) {
                mergeSettings(context, remoteSettings)
            }

            Log.d("CalendarSync", "Pulled ${remoteFasted.size} fasted, ${remoteHaidh.size} haidh, ${remoteFlow.size} flow, ${remoteSymptoms.size} symptoms")

            // Push merged data back immediately to keep cloud up-to-date
            pushToCloud(context)

        } catch (e: Exception) {
            // A failure here skips the merge and this inner push and leaves local data unchanged,
            // unless the error came after the local saves.
            Log.e("CalendarSync", "Pull failed: ${e.message}")
        }
    }
}
