package app.rendatec

import android.content.Context
import android.util.Log
import androidx.core.content.edit
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import io.github.jan.supabase.postgrest.rpc
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.int

/**
 * CalendarSyncManager — offline-first sync between CalendarPrefs (local) and Supabase.
 *
 * Strategy:
 *  - CalendarPrefs is always written first (inside CalendarPrefs setters).
 *  - After any local change, call the appropriate sync function in a background scope.
 *  - On login (or app start with a live session), call pullAndMerge() to pull from Supabase
 *    and merge. Settings are only taken from the cloud when their updated_at is more recent
 *    than the local settings timestamp.
 */
object CalendarSyncManager {
    private const val TAG = "CalendarSync"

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
        // alone. A failed pull skips the push, whose delete step would clear rows never pulled.
        if (!pullAndMerge(context)) return@withContext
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
                    filter { filterNot("date", FilterOperator.IN, fastedDates.toList()) }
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
                    filter { filterNot("date", FilterOperator.IN, haidhDates.toList()) }
                }
            }

            // ── Flow logs ────────────────────────────────────────────────────
            val flow = CalendarPrefs.loadAllFlow(context)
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
                    filter { filterNot("date", FilterOperator.IN, flow.keys.toList()) }
                }
            }

            // ── Symptom logs ─────────────────────────────────────────────────
            val symptoms = CalendarPrefs.loadAllSymptoms(context)
            for ((date, list) in symptoms) {
                // Symptoms are sent as a JSON array of strings, for example ["a","b"], one row per
                // date.
                val jsonArr = buildJsonArray {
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
                    filter { filterNot("date", FilterOperator.IN, symptoms.keys.toList()) }
                }
            }

            // ── Settings ─────────────────────────────────────────────────────
            RendaTecApp.supabaseClient.postgrest.rpc(
                "upsert_calendar_settings",
                buildSettingsParams(context, userId = uid)
            )

            Log.d(TAG, "Push complete: ${fastedDates.size} fasted, ${haidhDates.size} haidh, ${flow.size} flow, ${symptoms.size} symptoms")
        } catch (e: Exception) {
            // Any exception stops the push where it happened, so tables handled earlier stay
            // updated and later ones do not.
            Log.e(TAG, "Push failed: ${e.message}")
        }
    }

    /** Returns the content of a JSON primitive, or null when it is not a usable string. */
    fun readString(element: JsonElement): String? =
        (element as? JsonPrimitive)?.let { p ->
            p.content.takeIf { s -> s.isNotBlank() && s != "null" }
        }

    /**
     * JSON object keys are strings, so qadha years are written as text. mergeSettings reads them
     * back with toIntOrNull.
     */
    private fun buildSettingsParams(context: Context, userId: String) = UpsertSettingsParams(
        userId = userId,
        qadhaOwed = JsonObject(CalendarPrefs.loadAllQadhaOwed(context).mapKeys { it.key.toString() }
            .mapValues { JsonPrimitive(it.value) }),
        haidhFeatureOn = CalendarPrefs.isHaidhFeatureOn(context),
        haidhOptions = JsonObject(CalendarPrefs.loadHaidhOptions(context).mapKeys { it.key.key }
            .mapValues { JsonPrimitive(it.value) }),
        periodReminderDays = CalendarPrefs.loadPeriodReminderDays(context),
    )

    /**
     * Upsert calendar settings into Supabase via RPC.
     *
     * Calls `upsert_calendar_settings`.
     */
    suspend fun pushSettings(context: Context): Unit = withContext(Dispatchers.IO) {
        // Settings params are built only after a user id is found, so nothing is read while signed
        // out.
        val userId = currentUserId() ?: return@withContext
        try {
            RendaTecApp.supabaseClient.postgrest.rpc(
                "upsert_calendar_settings",
                buildSettingsParams(context, userId)
            )
            Log.d(TAG, "Pushed calendar settings")
        } catch (e: Exception) {
            // Only logged; the caller gets no failure signal.
            Log.e(TAG, "Push settings failed: ${e.message}")
        }
    }

    /**
     * Upsert a fasted day into Supabase via RPC.
     *
     * Calls the `upsert_fasting_log` Postgres function.
     */
    suspend fun pushFastedDay(context: Context, dateKey: String, isFasted: Boolean): Unit = withContext(Dispatchers.IO) {
        // With no signed-in user the push is skipped silently; nothing is queued for later.
        val userId = currentUserId() ?: return@withContext
        try {
            RendaTecApp.supabaseClient.postgrest.rpc(
                "upsert_fasting_log",
                UpsertFastingParams(
                    userId = userId,
                    date = dateKey,
                    isFasted = isFasted
                )
            )
            Log.d(TAG, "Pushed fasting $dateKey ($isFasted)")
        } catch (e: Exception) {
            // Failures are only logged, never rethrown, so callers cannot tell a failed push from a
            // sent one.
            Log.e(TAG, "Push fasted day failed: ${e.message}")
        }
    }

    /**
     * Upsert a flow day into Supabase via RPC.
     *
     * Calls the `upsert_flow_log` Postgres function.
     */
    suspend fun pushFlow(context: Context, dateKey: String, intensity: Int?): Unit = withContext(Dispatchers.IO) {
        // Returns without pushing when no user is signed in.
        val userId = currentUserId() ?: return@withContext
        try {
            // A null intensity is passed through unchanged and clears the day's flow row.
            RendaTecApp.supabaseClient.postgrest.rpc(
                "upsert_flow_log",
                UpsertFlowParams(
                    userId = userId,
                    date = dateKey,
                    intensity = intensity
                )
            )
            Log.d(TAG, "Pushed flow $dateKey ($intensity)")
        } catch (e: Exception) {
            // Any exception ends here; the caller always returns normally, whether or not the push
            // succeeded.
            Log.e(TAG, "Push flow failed: ${e.message}")
        }
    }

    /**
     * Upsert a haidh day into Supabase via RPC.
     *
     * Calls the `upsert_haidh_log` Postgres function.
     */
    suspend fun pushHaidhDay(context: Context, dateKey: String, isHaidh: Boolean): Unit = withContext(Dispatchers.IO) {
        // Nothing is sent, and nothing recorded, while signed out.
        val userId = currentUserId() ?: return@withContext
        try {
            RendaTecApp.supabaseClient.postgrest.rpc(
                "upsert_haidh_log",
                UpsertHaidhParams(
                    userId = userId,
                    date = dateKey,
                    isHaidh = isHaidh
                )
            )
            Log.d(TAG, "Pushed haidh $dateKey ($isHaidh)")
        } catch (e: Exception) {
            // Errors are swallowed after logging, so a failed upsert leaves no trace beyond this log
            // line.
            Log.e(TAG, "Push haidh day failed: ${e.message}")
        }
    }

    /** Upsert a day's symptom list into Supabase via the `upsert_symptom_log` RPC. */
    suspend fun pushSymptoms(context: Context, dateKey: String, symptoms: List<String>): Unit = withContext(Dispatchers.IO) {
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
            Log.d(TAG, "Pushed symptoms $dateKey (${symptoms.size} items)")
        } catch (e: Exception) {
            // Failures are only logged; the caller never sees the exception.
            Log.e(TAG, "Push symptoms failed: ${e.message}")
        }
    }

    // ─── Pull-and-merge ───────────────────────────────────────────────────────

    /**
     * Pull ALL calendar rows + settings from Supabase and merge into CalendarPrefs.
     * Settings are merged only when the cloud copy is newer; day sets are merged as a union.
     * Returns false when no user is signed in or the pull failed.
     */
    suspend fun pullAndMerge(context: Context): Boolean = withContext(Dispatchers.IO) {
        val uid = currentUserId() ?: return@withContext false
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

            // Local settings are kept when the cloud has no row or an older one.
            if (remoteSettings != null) {
                mergeSettings(context, remoteSettings)
            }

            Log.d(TAG, "Pulled ${remoteFasted.size} fasted, ${remoteHaidh.size} haidh, ${remoteFlow.size} flow, ${remoteSymptoms.size} symptoms")

            // Push merged data back immediately to keep cloud up-to-date
            pushToCloud(context)
            true
        } catch (e: Exception) {
            // A failure here skips the merge and this inner push and leaves local data unchanged,
            // unless the error came after the local saves. False tells syncOnLogin not to push.
            Log.e(TAG, "Pull failed: ${e.message}")
            false
        }
    }

    private fun mergeSettings(context: Context, cloud: CalendarSettingsRow) {
        val localUpdated = CalendarPrefs.settingsUpdatedAt(context)
        val remoteUpdated = cloud.updatedAt?.let { parseIsoToMs(it) } ?: 0L
        // A missing or unparsable cloud updated_at becomes 0, so it never beats a local timestamp
        // and the cloud settings are skipped. Equal timestamps also keep local values.
        if (remoteUpdated <= localUpdated) return  // local is newer

        // Keys that are not numeric or values that are not primitives are skipped
        val qadhaMap = cloud.qadhaOwed.entries
            .mapNotNull { (k, v) ->
                val year = k.toIntOrNull() ?: return@mapNotNull null
                // A primitive that is not an integer makes int throw rather than return null. That
                // aborts the whole settings merge, which the try in pullAndMerge catches.
                val days = (v as? JsonPrimitive)?.int ?: return@mapNotNull null
                year to days
            }
            .toMap()
        CalendarPrefs.saveAllQadhaOwed(context, qadhaMap)
        CalendarPrefs.setHaidhFeatureOn(context, cloud.haidhFeatureOn)

        cloud.haidhOptions.forEach { (keyStr, value) ->
            val option = CalendarPrefs.HaidhOption.values().firstOrNull { it.key == keyStr }
            // A value other than true or false also throws here. Option keys that match no
            // HaidhOption are ignored.
            val on = (value as? JsonPrimitive)?.boolean ?: return@forEach
            option?.let { CalendarPrefs.setHaidhOption(context, it, on) }
        }
        CalendarPrefs.savePeriodReminderDays(context, cloud.periodReminderDays)
        // Storing the cloud timestamp locally means pulling the same row again hits the equal case
        // above and changes nothing.
        CalendarPrefs.setSettingsUpdatedAt(context, remoteUpdated)
    }

    /** Parse minimal ISO-8601 timestamps from Supabase to epoch millis. */
    private fun parseIsoToMs(iso: String): Long {
        return try {
            // Use a simple SimpleDateFormat for ISO-8601
            val cleanIso = iso.replace("T", " ").substringBefore(".").substringBefore("+")
            val fmt = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
            // UTC is set because the offset was stripped during cleaning.
            fmt.timeZone = java.util.TimeZone.getTimeZone("UTC")
            // Any parse failure yields 0, which makes the cloud copy count as older.
            fmt.parse(cleanIso)?.time ?: 0L
        } catch (_: Exception) { 0L }
    }
}
