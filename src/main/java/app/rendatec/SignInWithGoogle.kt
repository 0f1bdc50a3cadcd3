package app.rendatec

import android.app.Activity
import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.credentials.CredentialManager
import androidx.credentials.exceptions.GetCredentialCancellationException

import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.Google
import io.github.jan.supabase.auth.providers.builtin.IDToken

suspend fun signInWithGoogle(
    context: Context,
    onAuthSuccess: () -> Unit,
    errorMessage: MutableState<String>,
    isLoading: MutableState<Boolean>
) {
    try {
        // The cast throws if context is not an Activity; the catch below reports it.
        val activity = context as Activity
        val credentialManager = CredentialManager.create(context)
        val (idToken, nonce) = getGoogleCredentials(
            activity,
            credentialManager,
            "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com"
        )
        // The nonce must come from the same credential request as idToken.
        RendaTecApp.supabaseClient.auth.signInWith(IDToken) {
            provider = Google
            this.idToken = idToken
            this.nonce = nonce
        }
        onAuthSuccess()
    } catch (e: GetCredentialCancellationException) {
        // user cancelled
    } catch (e: Exception) {
        errorMessage.value = friendlyAuthError(context, e.message)
    }
    // A cancelled picker sets no error message but still clears loading.
    isLoading.value = false
}
