/*
 * Keeps per-day prayer completion flags in sync between local PrayerLogStorage and the Supabase
 * prayer_logs data for the signed-in user. Pulling reads the user's cloud rows and merges each one
 * into the matching local day. It saves only the days that changed, then pushes the last 30 local
 * days back. Every push goes through the upsert_prayer_log RPC, one call per day. Each public
 * entry point runs on the IO dispatcher, returns quietly when no user is signed in, and logs
 * exceptions rather than rethrowing them.
 */
package app.rendatec

import android.content.Context
import android.util.Log

import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.rpc

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PrayerSyncManager {

    private const val TAG = "PrayerSync"

    /**
     * Pull cloud prayer logs and merge with local — OR strategy (never destructive).
     * Each prayer boolean becomes local OR cloud: if either side said "true", result is "true".
     * Then push the merged state back to cloud.
     */
    suspend fun pullAndMerge(context: Context): Unit = withContext(Dispatchers.IO) {
        // With no signed-in user, nothing is read or written.
        val userId = currentUserId() ?: return@withContext
        try {
            // Fetches every row for this user, with no date bound, and decodes each into a
            // PrayerLogRow.
            val remote = RendaTecApp.supabaseClient
                .from("prayer_logs")
                .select {
                    filter { eq("user_id", userId) }
                }
                .decodeList<PrayerLogRow>()

            val storage = PrayerLogStorage(context)
            // Only dates that exist in the cloud are visited here; local-only days are left as
            // they are and reach the cloud only through the push that follows.
            remote.forEach { row ->
                val local = storage.getLog(row.date)
                // For example, cloud Fajr true and local Fajr false gives true, while both false
                // stays false; a key missing locally counts as false through the == true check.
                val merged = DayLog(row.date, mapOf(
                    "Fajr"    to (row.fajr    || (local.prayers["Fajr"]    == true)),
                    "Dhuhr"   to (row.dhuhr   || (local.prayers["Dhuhr"]   == true)),
                    "Asr"     to (row.asr     || (local.prayers["Asr"]     == true)),
                    "Maghrib" to (row.maghrib || (local.prayers["Maghrib"] == true)),
                    "Isha"    to (row.isha    || (local.prayers["Isha"]    == true))
                ))
                // Only re-save if anything actually changed
                if (merged.prayers != local.prayers) {
                    storage.saveLog(merged)
                }
            }

            Log.d(TAG, "Merged ${remote.size} cloud prayer logs (OR strategy)")

            // Push merged state back up to cloud
            pushToCloud(context)
        } catch (e: Exception) {
            // A failure in the fetch, the decode or any save lands here, and the push back to the
            // cloud is then skipped.
            Log.e(TAG, "Pull failed: ${e.message}")
        }
    }

    /** Push a single day log to cloud. */
    suspend fun pushDay(context: Context, date: String): Unit = withContext(Dispatchers.IO) {
        val userId = currentUserId() ?: return@withContext
        try {
            // Reads the stored log for the date first, whereas pushDayLog sends a caller-supplied
            // log unchanged.
            val log = PrayerLogStorage(context).getLog(date)
            upsertViaRpc(userId, log)
            Log.d(TAG, "Pushed single day $date to cloud")
        } catch (e: Exception) {
            Log.e(TAG, "Single day push failed: ${e.message}")
        }
    }

    /** Push an already loaded day log to cloud. */
    suspend fun pushDayLog(context: Context, dayLog: DayLog): Unit = withContext(Dispatchers.IO) {
        val userId = currentUserId() ?: return@withContext
        try {
            upsertViaRpc(userId, dayLog)
            Log.d(TAG, "Pushed single day ${dayLog.date} to cloud")
        } catch (e: Exception) {
            Log.e(TAG, "Single day push failed: ${e.message}")
        }
    }

    /** Push last 30 days to cloud. */
    suspend fun pushToCloud(context: Context): Unit = withContext(Dispatchers.IO) {
        val userId = currentUserId() ?: return@withContext
        try {
            val recent = PrayerLogStorage(context).getLast30Days()
            // An empty 30-day window sends nothing and writes no log line.
            if (recent.isEmpty()) return@withContext
            // Upserts run one after another, so an exception on one day stops the loop; later days
            // go unsent, while days already sent stay in the cloud.
            recent.forEach { upsertViaRpc(userId, it) }
            Log.d(TAG, "Pushed ${recent.size} prayer logs to cloud")
        } catch (e: Exception) {
            Log.e(TAG, "Push failed: ${e.message}")
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private fun currentUserId() =
        RendaTecApp.supabaseClient.auth.currentUserOrNull()?.id

    /**
     * Any prayer key absent from the map is sent as false, so the RPC always receives all five
     * flags along with the user id and date.
     */
    private suspend fun upsertViaRpc(userId: String, dayLog: DayLog) {
        RendaTecApp.supabaseClient.postgrest.rpc(
            function = "upsert_prayer_log",
            parameters = UpsertPrayerLogParams(
                userId    = userId,
                date      = dayLog.date,
                fajr      = dayLog.prayers["Fajr"]    ?: false,
                dhuhr     = dayLog.prayers["Dhuhr"]   ?: false,
                asr       = dayLog.prayers["Asr"]      ?: false,
                maghrib   = dayLog.prayers["Maghrib"]  ?: false,
                isha      = dayLog.prayers["Isha"]     ?: false
            )
        )
    }
}
