package app.rendatec

import android.util.Log
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.rpc

/**
 * Upsert a fasted day into Supabase via RPC.
 *
 * Calls the `upsert_fasting_log` Postgres function.
 */
suspend fun pushFastedDay(dateKey: String, isFasted: Boolean) {
    // With no signed-in user the push is skipped silently; nothing is queued for later.
    val userId = CalendarSyncManager.currentUserId() ?: return
    try {
        RendaTecApp.supabaseClient.postgrest.rpc(
            "upsert_fasting_log",
            UpsertFastingParams(
                userId = userId,
                fastedDate = dateKey,
                isFasted = isFasted
            )
        )
        Log.d("CalendarSync", "Pushed fasting $dateKey ($isFasted)")
    } catch (e: Exception) {
        // Failures are only logged, never rethrown, so callers cannot tell a failed push from a
        // sent one.
        Log.e("CalendarSync", "Push fasted day failed: ${e.message}")
    }
}
