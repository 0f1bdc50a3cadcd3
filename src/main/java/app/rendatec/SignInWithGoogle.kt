/*
 * Signs in with Google through Credential Manager and hands the resulting id token to Supabase.
 * getGoogleCredentials makes a nonce pair and requests a Google ID credential for the given web
 * client id. It returns the token with the raw nonce, and signInWithGoogle passes both to
 * Supabase's IDToken sign-in before calling onAuthSuccess. Cancelling the account picker is
 * silent; other failures fill errorMessage, and isLoading is cleared in every caught case.
 */
package app.rendatec

import android.app.Activity
import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException

import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.Google
import io.github.jan.supabase.auth.providers.builtin.IDToken
import java.security.MessageDigest
import java.util.UUID

/** The setting (system property) holding the Google web (server) client id. */
const val GOOGLE_WEB_CLIENT_ID_SETTING = "rendatec.google.web_client_id"

suspend fun signInWithGoogle(
    context: Context,
    onAuthSuccess: () -> Unit,
    errorMessage: MutableState<String>,
    isLoading: MutableState<Boolean>
) {
    try {
        val activity = context as Activity
        val credentialManager = CredentialManager.create(context)
        // The client id comes from a system property; if it isn't set, the fixed fallback string
        // is passed instead.
        val (idToken, nonce) = getGoogleCredentials(
            activity,
            credentialManager,
            System.getProperty(GOOGLE_WEB_CLIENT_ID_SETTING, "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
        )
        RendaTecApp.supabaseClient.auth.signInWith(IDToken) {
            provider = Google
            this.idToken = idToken
            this.nonce = nonce
        }
        // This is reached only when both the Google step and the Supabase step succeed.
        onAuthSuccess()
    } catch (e: GetCredentialCancellationException) {
        // user cancelled
    } catch (e: Exception) {
        // This is reached only for failures other than cancellation, because the cancellation
        // catch above comes first and takes those even though they are also Exceptions.
        errorMessage.value = friendlyAuthError(context, e.message)
    }
    isLoading.value = false
}

/**
 * Asks Credential Manager for a Google id token. Google gets the SHA-256 of a fresh nonce and
 * Supabase the raw nonce, so the pair is returned as (idToken, rawNonce).
 */
suspend fun getGoogleCredentials(activity: Activity, credentialManager: CredentialManager, webClientId: String): Pair<String, String> {
    // Each call makes a new random UUID, so every token is bound to a single attempt.
    val rawNonce = UUID.randomUUID().toString()
    // The 32-byte digest becomes 64 lowercase hex characters, two per byte; for example, byte 10
    // gives "0a" and byte -1 gives "ff".
    val hashedNonce = MessageDigest.getInstance("SHA-256").digest(rawNonce.toByteArray())
        .joinToString("") { "%02x".format(it) }
    // With the authorized-accounts filter off, the picker lists every Google account on the
    // device, not just ones used with this app before.
    val googleIdOption = GetGoogleIdOption.Builder()
        .setFilterByAuthorizedAccounts(false)
        .setServerClientId(webClientId)
        .setNonce(hashedNonce)
        .build()
    val request = GetCredentialRequest.Builder().addCredentialOption(googleIdOption).build()
    val result = credentialManager.getCredential(activity, request)
    // The id token is read from the returned credential's data bundle.
    val idToken = GoogleIdTokenCredential.createFrom(result.credential.data).idToken
    return idToken to rawNonce
}
