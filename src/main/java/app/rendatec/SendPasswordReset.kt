/*
 * Two suspend functions ask the Supabase auth client to mail a password-reset link that redirects
 * to RESET_PASSWORD_REDIRECT, and they report the outcome through Compose MutableState holders
 * that the caller observes. The first serves a form with a typed address and text messages. The
 * second serves the profile screen and sets its own boolean flags.
 */
package app.rendatec

import android.content.Context

import androidx.compose.runtime.MutableState

import io.github.jan.supabase.auth.auth

/** Where the reset mail's link leads: the app's own link, which opens ResetPasswordScreen. */
const val RESET_PASSWORD_REDIRECT = "rendatec://reset-password"

suspend fun sendPasswordReset(
    context: Context,
    resetEmail: MutableState<String>,
    successMessage: MutableState<String>,
    errorMessage: MutableState<String>,
    isLoading: MutableState<Boolean>
) {
    try {
        // The typed address is trimmed so stray spaces around it don't make the request fail.
        RendaTecApp.supabaseClient.auth.resetPasswordForEmail(
            resetEmail.value.trim(),
            RESET_PASSWORD_REDIRECT
        )
        successMessage.value = context.getString(R.string.auth_reset_sent_message)
    } catch (e: Exception) {
        errorMessage.value = friendlyAuthError(context, e.message)
    }
    // This runs after success and after a caught failure; the function never sets the flag to
    // true, so the caller must do that.
    isLoading.value = false
}

/** The profile screen's variant: mails the signed-in user a reset link. */
internal suspend fun sendPasswordReset(
    userEmail: String,
    context: android.content.Context,
    isSendingReset: MutableState<Boolean>,
    resetError: MutableState<String?>,
    resetSent: MutableState<Boolean>
) {
    // All three flags are reset first so that an error or a success from an earlier attempt
    // doesn't linger while this one runs.
    isSendingReset.value = true
    resetError.value = null
    resetSent.value = false
    try {
        RendaTecApp.supabaseClient.auth.resetPasswordForEmail(
            email = userEmail,
            redirectUrl = RESET_PASSWORD_REDIRECT
        )
        resetSent.value = true
    } catch (e: Exception) {
        // The exception's message is dropped and a fixed string is shown instead.
        resetError.value = context.getString(R.string.profile_password_send_error)
    }
    isSendingReset.value = false
}
