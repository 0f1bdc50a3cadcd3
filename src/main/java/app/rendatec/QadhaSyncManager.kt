package app.rendatec

import android.content.Context
import android.util.Log

import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sync of Qadha day logs with the "qadha_logs" table.
 *
 * - [pushToCloud]: upserts local last-30-days rows with non-zero totals.
 * - [pullAndMerge]: downloads all user rows; merge uses per-prayer MAX (never subtract on down-merge).
 * - [pushDay]: single-day upsert (best-effort, failures are only logged).
 */
object QadhaSyncManager {
    private const val TAG = "QadhaSync"

    private fun currentUserId(): String? {
        return RendaTecApp.supabaseClient.auth.currentUserOrNull()?.id
    }

    /** Upserts all non-zero local rows from last 30 days. Does not delete cloud rows. */
    suspend fun pushToCloud(context: Context): Unit = withContext(Dispatchers.IO) {
        // With no signed-in user, every sync call returns without doing anything.
        val userId = currentUserId() ?: return@withContext

        try {
            val storage = QadhaLogStorage(context)
            val localLogs = storage.getLast30Days()
                .filter { it.total > 0 }
            // Skips the network call when there is nothing to send.
            if (localLogs.isEmpty()) return@withContext

            val rows = localLogs.map { log ->
                QadhaLogRow(
                    userId = userId,
                    date = log.date,
                    fajr = log.fajr,
                    dhuhr = log.dhuhr,
                    asr = log.asr,
                    maghrib = log.maghrib,
                    isha = log.isha,
                    unspecified = log.unspecified
                )
            }

            // Rows matching on user_id and date are replaced with the local values rather than
            // duplicated.
            RendaTecApp.supabaseClient.from("qadha_logs").upsert(rows) { onConflict = "user_id,date" }

            Log.d(TAG, "Pushed ${rows.size} qadha days to cloud")
        } catch (e: Exception) {
            // Failures are only logged; callers get no signal that the push did not happen.
            Log.e(TAG, "Push failed: ${e.message}")
        }
    }

    /**
     * Fetches all cloud rows for the user and merges into local with per-field MAX only,
     * so a lower value never removes completions that exist in cloud or local.
     * After merge, pushes local state back to the cloud.
     */
    suspend fun pullAndMerge(context: Context): Unit = withContext(Dispatchers.IO) {
        val userId = currentUserId() ?: return@withContext

        try {
            val cloudRows = RendaTecApp.supabaseClient.from("qadha_logs")
                .select {
                    filter { eq("user_id", userId) }
                }.decodeList<QadhaLogRow>()

            val storage = QadhaLogStorage(context)

            // Only dates present in the cloud are visited here; local-only days reach the cloud
            // through the push that follows.
            for (cloudRow in cloudRows) {
                val local = storage.getLog(cloudRow.date)

                // Per-field MAX: local fajr 2 and cloud 3 give 3, while local 4 and cloud 1 keep
                // 4, so no field ever decreases locally.
                val merged = QadhaDayLog(
                    date = cloudRow.date,
                    fajr = max(local.fajr, cloudRow.fajr),
                    dhuhr = max(local.dhuhr, cloudRow.dhuhr),
                    asr = max(local.asr, cloudRow.asr),
                    maghrib = max(local.maghrib, cloudRow.maghrib),
                    isha = max(local.isha, cloudRow.isha),
                    unspecified = max(local.unspecified, cloudRow.unspecified)
                )

                // Saves only when the cloud raised at least one field, so days where local already
                // holds the maximum are not rewritten.
                val changed = merged.fajr != local.fajr ||
                    merged.dhuhr != local.dhuhr ||
                    merged.asr != local.asr ||
                    merged.maghrib != local.maghrib ||
                    merged.isha != local.isha ||
                    merged.unspecified != local.unspecified

                if (changed) {
                    storage.saveLog(merged)
                }
            }

            Log.d(TAG, "Merged ${cloudRows.size} cloud qadha days (MAX strategy)")

            // After merge, push so cloud is aligned with the merged local state.
            pushToCloud(context)
        } catch (e: Exception) {
            // pushToCloud catches its own errors, so this handler covers only the fetch and merge
            // steps.
            Log.e(TAG, "Pull failed: ${e.message}")
        }
    }

    /** Upserts one day's row from local storage. */
    suspend fun pushDay(context: Context, date: String): Unit = withContext(Dispatchers.IO) {
        val userId = currentUserId() ?: return@withContext

        try {
            val storage = QadhaLogStorage(context)
            val log = storage.getLog(date)

            val row = QadhaLogRow(
                userId = userId,
                date = date,
                fajr = log.fajr,
                dhuhr = log.dhuhr,
                asr = log.asr,
                maghrib = log.maghrib,
                isha = log.isha,
                unspecified = log.unspecified
            )

            // Unlike pushToCloud, a zero-total day is still sent, and it replaces the cloud row
            // for that date.
            RendaTecApp.supabaseClient.from("qadha_logs").upsert(row) { onConflict = "user_id,date" }
            Log.d(TAG, "Pushed qadha day $date to cloud (total: ${log.total})")
        } catch (e: Exception) {
            Log.e(TAG, "Single day push failed: ${e.message}")
        }
    }
}
