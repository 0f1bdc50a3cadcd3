/*
 * Keeps Quran reading progress in step between the local quran_journey store and the user's
 * quran_progress row on Supabase. Pushing builds one row from local state and upserts it. Pulling
 * reads that row, merges it with local state, writes the result locally, then pushes it back so
 * both sides hold the same merged state. Both paths do nothing without a signed-in user, run on
 * the IO dispatcher, and log any exception instead of rethrowing it.
 */
package app.rendatec

import android.content.Context
import android.util.Log
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

object QuranSyncManager {

    private val TAG = "QuranSync"

    /**
     * Push local quran_journey state to Supabase.
     */
    suspend fun pushToCloud(context: Context): Unit = withContext(Dispatchers.IO) {
        // Without a signed-in user there is no row to target, so the call returns silently.
        val userId = currentUserId() ?: return@withContext
        try {
            val state = QuranJourneyManager.load(context)
            // Progress that was never started is not uploaded, so an empty local state cannot
            // overwrite the cloud row.
            if (!state.started) return@withContext

            val row = QuranProgressRow(
                userId,
                state.lastSurahNumber,
                state.lastAyahInSurah,
                state.lastGlobalAyah,
                state.totalRead,
                state.khatamCount,
                khatamDatesToString(context),
                readAyahsToJson(state.readAyahs),
                QuranReadingPrefs.getReadDaysString(context)
            )

            RendaTecApp.supabaseClient.from("quran_progress").upsert(row) {
                // Conflicting on user_id makes a repeat push update the same row instead of
                // inserting another.
                onConflict = "user_id"
            }

            Log.d(TAG, "Pushed quran progress: ${state.totalRead} ayahs, ${state.khatamCount} khatams")
        } catch (e: Exception) {
            Log.e(TAG, "Push failed: ${e.message}")
        }
    }

    /**
     * Pull quran_journey state from Supabase and merge with local.
     * Uses the "higher wins" strategy for position and khatam count, "union" for read ayahs and khatam dates.
     */
    suspend fun pullAndMerge(context: Context): Unit = withContext(Dispatchers.IO) {
        val userId = currentUserId() ?: return@withContext
        try {
            val rows = RendaTecApp.supabaseClient.from("quran_progress")
                .select { filter { eq("user_id", userId) } }
                .decodeList<QuranProgressRow>()

            // When there is no cloud row, nothing is merged and local state is neither rewritten
            // nor pushed.
            val cloudRow = rows.firstOrNull() ?: return@withContext
            val localState = QuranJourneyManager.load(context)

            // Merge read ayahs: union of both sets
            val localAyahs = localState.readAyahs
            val cloudAyahs = jsonToReadAyahs(cloudRow.readAyahs)
            val mergedAyahs = localAyahs + cloudAyahs

            // Merge khatam dates: union, deduplicated, sorted
            val localKhatamDates = localState.khatamHistory.map { it.completedAtMs }.toSet()
            val cloudKhatamDates = cloudRow.khatamDates
                .split(",").mapNotNull { it.trim().toLongOrNull() }.toSet()
            val mergedKhatamDatesStr = (localKhatamDates + cloudKhatamDates)
                .sorted().joinToString(",")

            // Higher wins for most recent position (higher global_ayah = further along)
            val useCloudPosition = cloudRow.lastGlobalAyah > localState.lastGlobalAyah
            val mergedKhatamCount = maxOf(cloudRow.khatamCount, localState.khatamCount)
            // The total is recounted from the merged set rather than taken from either side's
            // counter, so {a,b} united with {b,c} gives 3.
            val mergedTotalRead = mergedAyahs.size

            QuranJourneyManager.writeFromCloud(
                context,
                lastSurah = if (useCloudPosition) cloudRow.lastSurah else localState.lastSurahNumber,
                lastAyah = if (useCloudPosition) cloudRow.lastAyah else localState.lastAyahInSurah,
                lastGlobalAyah = if (useCloudPosition) cloudRow.lastGlobalAyah else localState.lastGlobalAyah,
                totalRead = mergedTotalRead,
                khatamCount = mergedKhatamCount,
                khatamDates = mergedKhatamDatesStr,
                readAyahs = mergedAyahs
            )

            // Merge reading days
            QuranReadingPrefs.mergeReadDaysFromCloud(context, cloudRow.readDays)

            Log.d(TAG, "Merged from cloud: ${mergedAyahs.size} ayahs, $mergedKhatamCount khatams")

            // Push merged state back to cloud
            pushToCloud(context)
        } catch (e: Exception) {
            Log.e(TAG, "Pull failed: ${e.message}")
        }
    }

    private fun khatamDatesToString(context: Context): String {
        val prefs = context.getSharedPreferences("quran_journey", Context.MODE_PRIVATE)
        // A missing key yields an empty string rather than null.
        return prefs.getString("khatam_dates", "") ?: ""
    }

    private fun readAyahsToJson(ayahKeys: Set<String>): String {
        return JsonArray(ayahKeys.map { JsonPrimitive(it) }).toString()
    }

    /**
     * A parse failure, a non-array value or a non-primitive element yields an empty set, so a
     * malformed cloud value adds nothing to the union.
     */
    private fun jsonToReadAyahs(json: String): Set<String> {
        return try {
            val element = Json.parseToJsonElement(json)
            if (element is JsonArray) {
                element.map { it.jsonPrimitive.content }.toSet()
            } else emptySet()
        } catch (_: Exception) {
            emptySet()
        }
    }

    private fun currentUserId(): String? {
        return RendaTecApp.supabaseClient.auth.currentUserOrNull()?.id
    }
}
