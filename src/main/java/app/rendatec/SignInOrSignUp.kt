/*
 * Handles the submit of the email/password form. In login mode it signs in through Supabase, may
 * remember the email in SharedPreferences, offers to save the credentials, and then calls
 * onAuthSuccess. In signup mode it registers the user, shows a check-your-email message and
 * switches the form to login. Any failure becomes friendlyAuthError text, and isLoading is cleared
 * at the end either way.
 */
package app.rendatec

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.MutableState
import androidx.credentials.CreatePasswordRequest
import androidx.credentials.CredentialManager

import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email

suspend fun signInOrSignUp(
    context: Context,
    prefs: SharedPreferences,
    onAuthSuccess: () -> Unit,
    isLogin: MutableState<Boolean>,
    email: MutableState<String>,
    password: MutableState<String>,
    rememberMe: MutableState<Boolean>,
    successMessage: MutableState<String>,
    errorMessage: MutableState<String>,
    isLoading: MutableState<Boolean>
) {
    try {
        val supabaseClient = RendaTecApp.supabaseClient
        // If the context isn't an Activity, this cast throws, and the catch below turns that into
        // an error message.
        val activity = context as Activity
        val credentialManager = CredentialManager.create(context)
        if (isLogin.value) {
            supabaseClient.auth.signInWith(Email) {
                this.email = email.value.trim()
                this.password = password.value
            }
            // The email is only ever stored here; an unticked box leaves any email saved earlier
            // in place.
            if (rememberMe.value) {
                prefs.edit().putString("remembered_email", email.value.trim()).apply()
            }
            // This is awaited before onAuthSuccess, so leaving the screen waits until the save
            // prompt is finished.
            offerToSavePassword(activity, credentialManager, email.value.trim(), password.value)
            onAuthSuccess()
        } else {
            supabaseClient.auth.signUpWith(Email) {
                this.email = email.value.trim()
                this.password = password.value
            }
            successMessage.value = context.getString(R.string.auth_signup_check_email)
            // Switching to login mode keeps the typed email and password, so the user can sign in
            // once the address is confirmed.
            isLogin.value = true
        }
    } catch (e: Exception) {
        errorMessage.value = friendlyAuthError(context, e.message)
    }
    isLoading.value = false
}

/** Offers to keep the email and password in the user's password manager; a refusal or failure is ignored. */
suspend fun offerToSavePassword(activity: Activity, credentialManager: CredentialManager, email: String, password: String) {
    try {
        // The password manager's prompt is attached to this activity.
        credentialManager.createCredential(activity, CreatePasswordRequest(email, password))
    } catch (_: Exception) {
    }
}
