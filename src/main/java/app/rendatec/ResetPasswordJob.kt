/*
 * Sets the current user's password through Supabase auth and reports the outcome through the
 * Compose state holders the caller passes in.
 */
package app.rendatec

import android.content.Context
import androidx.compose.runtime.MutableState
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.delay

internal suspend fun resetPasswordJob(
    context: Context,
    onDone: () -> Unit,
    newPassword: MutableState<String>,
    successMessage: MutableState<String>,
    errorMessage: MutableState<String>,
    isLoading: MutableState<Boolean>
) {
    try {
        RendaTecApp.supabaseClient.auth.updateUser {
            password = newPassword.value
        }
        successMessage.value = context.getString(R.string.reset_success)
        // Leave the success message visible briefly before closing the screen
        delay(2000)
        onDone()
    } catch (e: Exception) {
        errorMessage.value = friendlyAuthError(context, e.message)
    }
    // This runs after both success and failure, so the loading flag is cleared either way; on
    // success that happens only after the delay and onDone.
    isLoading.value = false
}
