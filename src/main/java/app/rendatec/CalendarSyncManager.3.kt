package app.rendatec

import android.content.Context
import android.util.Log
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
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

    // ─── Push-to-cloud ────────────────────────────────────────────────────────

    /**
     * Push ALL local CalendarPrefs state to Supabase (full snapshot upsert).
     * Call after any settings change or after first login backfill.
     */
    suspend fun pushToCloud(context: Context): Unit = withContext(Dispatchers.IO) {
        // With no signed-in user, nothing is pushed and the local state is not queued.
        val userId = currentUserId() ?: return@withContext
        // Settings
        runCatching {
            // Upserting on user_id keeps one settings row per user.
            RendaTecApp.supabaseClient.postgrest["menstrual_settings"]
                .upsert(buildSettingsParams(context, userId)) { onConflict = "user_id" }
        }.onFailure { Log.w(TAG, "push settings: ${it.message}") }

        // Fasted days
        CalendarPrefs.fastedDays.forEach { date ->
            pushFastedDay(context, date, true)
        }

        // Period days (flow data)
        CalendarPrefs.periodDays.forEach { (date, intensity) ->
            pushFlow(context, date, intensity)
        }

        // Haidh days (no-flow-but-counted-as-period)
        CalendarPrefs.haidhDays.forEach { date ->
            pushHaidhDay(context, date, true)
        }

        // Symptoms
        val allSymptoms = CalendarPrefs.loadAllSymptoms(context)
        // Each day is a separate request with its own runCatching. One failing day is logged and
        // the loop continues with the rest.
        allSymptoms.forEach { (date, keys) ->
            pushSymptoms(context, date, keys)
        }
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

    suspend fun pushSettings(context: Context): Unit = withContext(Dispatchers.IO) {
        val userId = currentUserId() ?: return@withContext
        runCatching {
            RendaTecApp.supabaseClient.postgrest["menstrual_settings"]
                .upsert(buildSettingsParams(context, userId)) { onConflict = "user_id" }
        }.onFailure { Log.w(TAG, "push settings: ${it.message}") }
    }

    suspend fun pushFastedDay(context: Context, dateKey: String, isFasted: Boolean): Unit = withContext(Dispatchers.IO) {
        val userId = currentUserId() ?: return@withContext
        runCatching {
            // Conflicts on user_id plus day keep one row per user and date. Each push sends only
            // its own field for that row.
            RendaTecApp.supabaseClient.postgrest["menstrual_days"].upsert(
                MenstrualDayRowInsert(
                    userId = userId,
                    day = dateKey,
                    isFasted = isFasted,
                )
            ) { onConflict = "user_id,day" }
        }.onFailure { Log.w(TAG, "push fasted day: ${it.message}") }
    }

    suspend fun pushFlow(context: Context, dateKey: String, intensity: Int?): Unit = withContext(Dispatchers.IO) {
        val userId = currentUserId() ?: return@withContext
        runCatching {
            RendaTecApp.supabaseClient.postgrest["menstrual_days"].upsert(
                MenstrualDayRowInsert(
                    userId = userId,
                    day = dateKey,
                    flowIntensity = intensity,
                )
            ) { onConflict = "user_id,day" }
        }.onFailure { Log.w(TAG, "push flow: ${it.message}") }
    }

    suspend fun pushHaidhDay(context: Context, dateKey: String, isHaidh: Boolean): Unit = withContext(Dispatchers.IO) {
        val userId = currentUserId() ?: return@withContext
        runCatching {
            RendaTecApp.supabaseClient.postgrest["menstrual_days"].upsert(
                MenstrualDayRowInsert(
                    userId = userId,
                    day = dateKey,
                    isPeriodDay = isHaidh,
                )
            ) { onConflict = "user_id,day" }
        }.onFailure { Log.w(TAG, "push haidh day: ${it.message}") }
    }

    suspend fun pushSymptoms(context: Context, dateKey: String, symptoms: List<String>): Unit = withContext(Dispatchers.IO) {
        val userId = currentUserId() ?: return@withContext
        runCatching {
            RendaTecApp.supabaseClient.postgrest["menstrual_days"].upsert(
                MenstrualDayRowInsert(
                    userId = userId,
                    day = dateKey,
                    symptoms = symptoms,
                )
            ) { onConflict = "user_id,day" }
        }.onFailure { Log.w(TAG, "push symptoms: ${it.message}") }
    }

    // ─── Pull-and-merge ───────────────────────────────────────────────────────

    /**
     * Pull ALL menstrual rows + settings from Supabase and merge into CalendarPrefs.
     * Settings are merged only when the cloud copy is newer; day rows are applied as they come.
     */
    suspend fun pullAndMerge(context: Context): Unit = withContext(Dispatchers.IO) {
        val userId = currentUserId() ?: return@withContext

        // Pull settings
        runCatching {
            val row = RendaTecApp.supabaseClient.postgrest["menstrual_settings"]
                .select { filter { eq("user_id", userId) } }
                .decodeList<CalendarSettingsRow>()
                .firstOrNull()
            // When the user has no settings row, local settings stay unchanged.
            if (row != null) mergeSettings(context, row)
        }.onFailure { Log.w(TAG, "pull settings: ${it.message}") }

        // Pull all days
        runCatching {
            val rows = RendaTecApp.supabaseClient.postgrest["menstrual_days"]
                .select { filter { eq("user_id", userId) } }
                .decodeList<MenstrualDayRow>()
            rows.forEach { row ->
                val date = row.day

                // Fasted
                if (row.isFasted == true) {
                    // A null isFasted is treated as false, so a cloud row without a fasted value
                    // clears the local fasted flag for that day.
                    CalendarPrefs.setFasted(context, date, true)
                } else {
                    CalendarPrefs.setFasted(context, date, false)
                }

                // Flow-period day
                if (row.flowIntensity != null) {
                    // Has a flow level — always a period day
                    CalendarPrefs.setPeriodDay(context, date, row.flowIntensity)
                } else if (row.isPeriodDay == true) {
                    // Haidh-style period day (no flow intensity)
                    @Suppress("DEPRECATION")
                    if (!CalendarPrefs.isPeriodDay(context, date)) {
                        // A flow intensity takes precedence. The haidh flag is only set when the
                        // day is not already a local period day. A row with neither value leaves
                        // local period and haidh state as it is.
                        CalendarPrefs.setHaidhDay(context, date, true)
                    }
                }

                // Symptoms
                CalendarPrefs.setSymptoms(context, date, row.symptoms ?: emptyList())
            }
        }.onFailure { Log.w(TAG, "pull days: ${it.message}") }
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
                // aborts the whole settings merge, which the runCatching in pullAndMerge catches.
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

    /**
     * Returns null when signed out. Every sync function then returns without a network call.
     */
    private fun currentUserId(): String? =
        RendaTecApp.supabaseClient.auth.currentUserOrNull()?.id

    /** Reads a primitive's content without surrounding quotes; blank or non-primitive gives null. */
    private fun readString(el: JsonElement?): String? {
        return try {
            val primitive = el as? JsonPrimitive ?: return null
            val text = primitive.content.trim().trim('"')
            if (text.isBlank()) null else text
        } catch (_: Exception) { null }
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
