package app.rendatec

import android.util.Log
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns

class ProfileRepository {

    private val supabase = RendaTecApp.supabaseClient

    /** The signed-in user's avatar URL from `profiles`; null when signed out, unset or on failure. */
    suspend fun getAvatarUrl(): String? {
        val userId = supabase.auth.currentUserOrNull()?.id ?: return null
        return try {
            supabase.from("profiles").select(Columns.list("avatar_url")) {
                filter { eq("id", userId) }
            }.decodeList<AvatarRow>().firstOrNull()?.avatarUrl
        } catch (e: Exception) {
            Log.e("RendaTec", "Avatar fetch error: ${e.message}")
            null
        }
    }
}
