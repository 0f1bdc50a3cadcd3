/*
 * Drives AuthScreen under Robolectric against the local test backend after the credential service
 * has been removed, so every path that would use Credential Manager must end without a provider.
 * setUp starts and empties the backend and clears any session, and each test then composes a fresh
 * AuthScreen and works it through semantics nodes. One test registers, expects the check-email
 * message instead of a sign-in, then signs in from the same fields with remember-me on. The other
 * taps the Google button and accepts any of four error messages, as long as no user ends up signed
 * in.
 */
package app.rendatec

import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** AuthScreen's paths that pass through Credential Manager, which has no provider here. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class AccountCredentialTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val auth get() = RendaTecApp.supabaseClient.auth
    private fun str(id: Int) = compose.activity.getString(id)

    @Before
    fun setUp() {
        // Runs before anything is composed. It is handed both the activity's base context and the
        // application's base context.
        removeCredentialService((compose.activity as ContextWrapper).baseContext, compose.activity.application.baseContext)
        // Read only for its lazy start: the first access launches the backend and points the app
        // at it, so it has to come before reset and any auth call.
        Backend.url
        Backend.reset()
        // Drops a session left by an earlier test in the same JVM, so every test starts signed
        // out.
        runBlocking { auth.clearSession() }
    }

    /**
     * Requiring a set-text action keeps plain label text from matching, so only the editable field
     * whose text includes the label is found.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    @Test
    fun signUpThenSignIn() {
        var signedIn = false
        compose.setContent { AuthScreen(onBack = {}, onAuthSuccess = { signedIn = true }) }
        // The screen opens in sign-in mode, so registering needs the toggle first.
        compose.onNodeWithText(str(R.string.auth_toggle_to_register)).performClick()
        // The leading space is deliberate: the remembered email checked at the end has none, so
        // the screen must trim the input.
        field(str(R.string.auth_email_label)).performTextInput(" amina@example.com")
        field(str(R.string.auth_password_label)).performTextInput("secret123")
        compose.onNodeWithText(str(R.string.auth_button_register)).performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(str(R.string.auth_signup_check_email))).fetchSemanticsNodes().isNotEmpty() }
        // Registration alone never calls onAuthSuccess.
        assertFalse(signedIn)
        assertTrue(Backend.get("users").contains("amina@example.com"))

        // Back in login mode with the same fields: sign in, remembering the email.
        runBlocking { auth.signOut() }
        // onNode needs exactly one match, so this fails if the screen shows any toggleable other
        // than remember-me.
        compose.onNode(isToggleable()).performClick() // remember me
        compose.onNodeWithText(str(R.string.auth_button_signin)).performClick()
        compose.waitUntil(10_000) { signedIn }
        assertEquals("amina@example.com", compose.activity.getSharedPreferences("rendatec_prefs", 0).getString("remembered_email", null))
    }

    @Test
    fun googleSignInWithoutProviderEndsWithAMessage() {
        var signedIn = false
        compose.setContent { AuthScreen(onBack = {}, onAuthSuccess = { signedIn = true }) }
        compose.onNodeWithText(str(R.string.auth_google_signin)).performClick()
        compose.waitUntil(10_000) {
            // Which message appears depends on how Credential Manager fails with no provider, so
            // any of these passes.
            listOf(R.string.auth_error_no_google_account, R.string.auth_error_generic, R.string.auth_error_fallback, R.string.auth_error_not_authorized)
                .any { compose.onAllNodes(hasText(str(it))).fetchSemanticsNodes().isNotEmpty() }
        }
        assertFalse(signedIn)
        assertEquals(null, auth.currentUserOrNull())
    }
}
