/*
 * Deletes the user's account through a database RPC, then signs out and leaves the screen.
 * Progress, errors and dialog visibility go back to the UI through the Compose state holders
 * passed in.
 */
package app.rendatec

import androidx.compose.runtime.MutableState
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest

internal suspend fun deleteAccount(
    onBack: (String?) -> Unit,
    context: android.content.Context,
    isDeletingAccount: MutableState<Boolean>,
    deleteError: MutableState<String?>,
    showDeleteDialog: MutableState<Boolean>
) {
    isDeletingAccount.value = true
    deleteError.value = null
    try {
        RendaTecApp.supabaseClient.postgrest.rpc("delete_own_account")
        try {
            RendaTecApp.supabaseClient.auth.signOut()
        } catch (_: Exception) {
            // The account is already deleted; a failed sign-out is ignored
        }
        showDeleteDialog.value = false
        onBack(null)
    } catch (e: Exception) {
        deleteError.value = context.getString(R.string.profile_delete_error)
        android.util.Log.e("RendaTec", "Delete account error: ${e.message}")
        // The busy flag is reset only on failure; on success the screen is left with it still
        // true.
        isDeletingAccount.value = false
    }
}
