package app.rendatec

import androidx.compose.runtime.MutableState
import io.github.jan.supabase.auth.auth

internal suspend fun signOutAndGoBack(
    onBack: (String?) -> Unit,
    showSignOutDialog: MutableState<Boolean>
) {
    try {
        // The dialog closes and the screen is left even if sign-out threw.
        RendaTecApp.supabaseClient.auth.signOut()
    } catch (_: Exception) {
        // A failed sign-out is ignored; the screen is left either way
    }
    showSignOutDialog.value = false
    onBack(null)
}
