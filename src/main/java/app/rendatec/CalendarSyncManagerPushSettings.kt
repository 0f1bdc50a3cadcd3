package app.rendatec

import android.content.Context
import android.util.Log
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.rpc

/**
 * Upsert calendar settings into Supabase via RPC.
 *
 * Calls `upsert_calendar_settings`.
 */
suspend fun pushSettings(context: Context) {
    // Settings params are built only after a user id is found, so nothing is read while signed
    // out.
    val userId = CalendarSyncManager.currentUserId() ?: return
    try {
        RendaTecApp.supabaseClient.postgrest.rpc(
            "upsert_calendar_settings",
            CalendarSyncManager.buildSettingsParams(context, userId)
        )
        Log.d("CalendarSync", "Pushed calendar settings")
    } catch (e: Exception) {
        // Only logged; the caller gets no failure signal.
        Log.e("CalendarSync", "Push settings failed: ${e.message}")
    }
}
