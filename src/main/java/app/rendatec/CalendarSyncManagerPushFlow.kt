package app.rendatec

import android.util.Log
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.rpc

/**
 * Upsert a flow day into Supabase via RPC.
 *
 * Calls the `upsert_flow_log` Postgres function.
 */
suspend fun pushFlow(dateKey: String, intensity: Int?) {
    // Returns without pushing when no user is signed in.
    val userId = CalendarSyncManager.currentUserId() ?: return
    try {
        // A null intensity is passed through unchanged as flowIntensity.
        RendaTecApp.supabaseClient.postgrest.rpc(
            "upsert_flow_log",
            UpsertFlowParams(
                userId = userId,
                flowDate = dateKey,
                flowIntensity = intensity
            )
        )
        Log.d("CalendarSync", "Pushed flow $dateKey ($intensity)")
    } catch (e: Exception) {
        // Any exception ends here; the caller always returns normally, whether or not the push
        // succeeded.
        Log.e("CalendarSync", "Push flow failed: ${e.message}")
    }
}
