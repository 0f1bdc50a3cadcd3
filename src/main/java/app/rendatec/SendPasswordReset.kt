package app.rendatec

import android.content.Context

import androidx.compose.runtime.MutableState

import io.github.jan.supabase.auth.auth

suspend fun sendPasswordReset(
    context: Context,
    resetEmail: MutableState<String>,
    successMessage: MutableState<String>,
    errorMessage: MutableState<String>,
    isLoading: MutableState<Boolean>
) {
    try {
        RendaTecApp.supabaseClient.auth.resetPasswordForEmail(
            resetEmail.value.trim(),
            "https://www.app.example/reset-password"
        )
        // Set only when the reset request returns without throwing.
        successMessage.value = context.getString(R.string.auth_reset_sent_message)
    } catch (e: Exception) {
        errorMessage.value = friendlyAuthError(context, e.message)
    }
    // Cleared after both outcomes.
    isLoading.value = false
}
