/*
 * Upserts the trimmed display name into the profiles row keyed by the user id, and updates Compose
 * state for the saving flag, error text and edit mode.
 */
package app.rendatec

import androidx.compose.runtime.MutableState
import io.github.jan.supabase.postgrest.from

internal suspend fun saveDisplayName(
    userId: String,
    context: android.content.Context,
    isSavingName: MutableState<Boolean>,
    nameError: MutableState<String?>,
    displayName: MutableState<String>,
    hasEverSavedName: MutableState<Boolean>,
    isEditingName: MutableState<Boolean>
) {
    isSavingName.value = true
    nameError.value = null
    try {
        RendaTecApp.supabaseClient.from("profiles").upsert(
            mapOf(
                "id" to userId,
                "display_name" to displayName.value.trim(),
                "updated_at" to "now()"
            )
        )
        hasEverSavedName.value = true
        isEditingName.value = false
    } catch (e: Exception) {
        nameError.value = context.getString(R.string.profile_name_save_error, e.message ?: "")
    }
    // Reached after success or a caught exception, so the saving flag is cleared in both cases.
    isSavingName.value = false
}
