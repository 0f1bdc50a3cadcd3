package app.rendatec

import androidx.compose.runtime.MutableState
import io.github.jan.supabase.auth.auth

private suspend fun sendPasswordReset(
    userEmail: String,
    context: android.content.Context,
    isSendingReset: MutableState<Boolean>,
    resetError: MutableState<String?>,
    resetSent: MutableState<Boolean>
) {
    isSendingReset.value = true
    resetError.value = null
    // Cleared first so an earlier success isn't shown while a new request runs or after it fails.
    resetSent.value = false
    try {
        RendaTecApp.supabaseClient.auth.resetPasswordForEmail(
            email = userEmail,
            redirectUrl = "https://www.app.example/reset-password"
        )
        resetSent.value = true
    } catch (e: Exception) {
        resetError.value = context.getString(R.string.profile_password_send_error)
    }
    isSendingReset.value = false
}
