package app.rendatec

import android.util.Log
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The null default lets rows lacking avatar_url still decode.
 */
@Serializable
private data class AvatarRow(@SerialName("avatar_url") val avatarUrl: String? = null)

/** Reads the signed-in user's avatar URL from `profiles`; null when signed out, unset or on failure. */
class ProfileRepository {
    suspend fun getAvatarUrl(): String? = try {
        val userId = RendaTecApp.supabaseClient.auth.currentUserOrNull()?.id
        if (userId == null) null
        else RendaTecApp.supabaseClient.from("profiles")
            .select(columns = Columns.list("avatar_url")) { filter { eq("id", userId) } }
            .decodeList<AvatarRow>().firstOrNull()?.avatarUrl
    } catch (e: Exception) { Log.e("RendaTec", "getAvatarUrl error: ${e.message}"); null }
}
