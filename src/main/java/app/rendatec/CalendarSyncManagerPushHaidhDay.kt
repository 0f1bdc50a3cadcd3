package app.rendatec

import android.util.Log
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.rpc

/**
 * Upsert a haidh day into Supabase via RPC.
 *
 * Calls the `upsert_haidh_log` Postgres function.
 */
suspend fun pushHaidhDay(dateKey: String, isHaidh: Boolean) {
    // Nothing is sent, and nothing recorded, while signed out.
    val userId = CalendarSyncManager.currentUserId() ?: return
    try {
        RendaTecApp.supabaseClient.postgrest.rpc(
            "upsert_haidh_log",
            UpsertHaidhParams(
                userId = userId,
                haidhDate = dateKey,
                isHaidh = isHaidh
            )
        )
        Log.d("CalendarSync", "Pushed haidh $dateKey ($isHaidh)")
    } catch (e: Exception) {
        // Errors are swallowed after logging, so a failed upsert leaves no trace beyond this log
        // line.
        Log.e("CalendarSync", "Push haidh day failed: ${e.message}")
    }
}
