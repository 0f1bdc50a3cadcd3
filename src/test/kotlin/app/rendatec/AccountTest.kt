/*
 * Runs the account flows end to end against the local test backend: sign-in errors, saving a
 * display name and uploading an avatar, deleting the account, and setting a new password through
 * the mailed recovery link. The signUp and signIn helpers call the Supabase auth client directly,
 * so each test composes only the screen it checks. Backend.get then reads server-side state
 * (users, table dumps, the last recovery mail) to confirm what the UI did. setUp has to run before
 * every test so the backend is up, empty and signed out.
 */
package app.rendatec

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.core.app.ActivityOptionsCompat
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.URI
import java.time.Duration

/** The account job against the Supabase stand-in, driven through AuthScreen, ProfileScreen and ResetPasswordScreen. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class AccountTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val auth get() = RendaTecApp.supabaseClient.auth
    private fun str(id: Int) = compose.activity.getString(id)

    @Before
    fun setUp() {
        // The first read starts the backend; it must precede reset and the auth calls.
        Backend.url
        Backend.reset()
        runBlocking { auth.clearSession() }
    }

    /**
     * Polls the merged semantics tree for up to 10 seconds and throws if no node ever shows the
     * text.
     */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Declared as an extension on the node provider so it can be called on the compose rule.
     */
    private fun SemanticsNodeInteractionsProvider.field(label: String) = onNode(hasSetTextAction() and hasText(label))

    private fun signUp(email: String, password: String) = runBlocking {
        auth.signUpWith(Email) { this.email = email; this.password = password }
        // Signing out right away leaves the user in the backend but no session, which is the state
        // the tests begin from.
        auth.signOut()
    }

    private fun signIn(email: String, password: String) = runBlocking {
        auth.signInWith(Email) { this.email = email; this.password = password }
    }

    @Test
    fun signInErrorsShowTheirMessages() {
        signUp("bilal@example.com", "secret123")
        var signedIn = false
        compose.setContent { AuthScreen(onBack = {}, onAuthSuccess = { signedIn = true }) }

        // With both fields blank the message is already present after the click, so no wait is
        // needed and no request is made.
        compose.onNodeWithText(str(R.string.auth_button_signin)).performClick()
        compose.onNodeWithText(str(R.string.auth_validation_both_blank)).assertExists()

        compose.field(str(R.string.auth_email_label)).performTextInput("bilal@example.com")
        compose.field(str(R.string.auth_password_label)).performTextInput("wrong-password")
        compose.onNodeWithText(str(R.string.auth_button_signin)).performClick()
        // A known email with the wrong password must produce the invalid-credentials text rather
        // than a generic error.
        waitForText(str(R.string.auth_error_invalid_credentials))

        assertFalse(signedIn)
        assertEquals(null, auth.currentUserOrNull())
    }

    @Test
    fun nameIsSavedAndAvatarIsUploaded() {
        signUp("chen@example.com", "secret123")
        signIn("chen@example.com", "secret123")
        // A temporary file with fixed bytes; the same bytes must come back byte for byte from the
        // uploaded URL.
        val image = File.createTempFile("avatar", ".png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 1, 2, 3, 4, 5)) }
        // The non-null placeholder tells "onBack never called" apart from "called with null".
        var backWith: String? = "not yet"
        compose.setContent {
            ProfileScreen(onBack = { backWith = it })
        }

        // The save button only shows once the profile has loaded, so typing earlier could be lost.
        waitForText(str(R.string.profile_name_save_button))
        compose.field(str(R.string.profile_name_field_label)).performTextInput("Chen Wei")
        compose.onNodeWithText(str(R.string.profile_name_save_button)).performClick()
        // The button switching to edit means the save has completed.
        waitForText(str(R.string.profile_name_edit_button))
        // Checks the raw JSON of the profiles table for the saved name.
        assertTrue(Backend.get("dump/profiles").contains("\"display_name\":\"Chen Wei\""))

        // The picker's upload, called as the screen calls it (Coil can't draw the result here).
        var url: String? = null
        // Passes the same lambdas the screen would: the fifth argument stores the URL, and the
        // sixth must only ever receive null.
        runBlocking { uploadAvatar(compose.activity, Uri.fromFile(image), auth.currentUserOrNull()!!.id, {}, { url = it }, { assertEquals(null, it) }, {}) }
        // The repository reads back the same URL, so the upload also wrote it to the profile.
        assertEquals(url, runBlocking { ProfileRepository().getAvatarUrl() })
        // The stored path is avatars/<user id>/avatar.jpg whatever the source file's extension
        // was.
        assertTrue(url!!, url!!.startsWith(Backend.url) && url!!.endsWith("avatars/${auth.currentUserOrNull()!!.id}/avatar.jpg"))
        // Downloading from the URL gives back the exact uploaded bytes.
        assertArrayEquals(image.readBytes(), URI(url!!).toURL().readBytes())

        compose.onNodeWithContentDescription(str(R.string.profile_back_desc)).performClick()
        assertEquals(null, backWith) // no avatar when the screen opened
    }

    @Test
    fun deleteAccountRemovesTheUser() {
        signUp("dana@example.com", "secret123")
        signIn("dana@example.com", "secret123")
        // Writes a profile row directly so the deletion has a row to remove.
        runBlocking { RendaTecApp.supabaseClient.from("profiles").upsert(mapOf("id" to auth.currentUserOrNull()!!.id, "display_name" to "Dana")) }
        var backWith: String? = "not yet"
        compose.setContent { ProfileScreen(onBack = { backWith = it }) }

        // Deleting needs two taps: the button, then its confirmation.
        compose.onNodeWithText(str(R.string.profile_delete_button)).performClick()
        compose.onNodeWithText(str(R.string.profile_delete_confirm)).performClick()
        // onBack with null is how the screen leaves after the deletion.
        compose.waitUntil(10_000) { backWith == null }
        // All three must hold: the user is gone, the profile row is gone and the local session is
        // cleared.
        assertFalse(Backend.get("users").contains("dana@example.com"))
        assertFalse(Backend.get("dump/profiles").contains("Dana"))
        assertEquals(null, auth.currentUserOrNull())
    }

    @Test
    fun newPasswordSetThroughTheMailedLinkSignsIn() {
        signUp("eli@example.com", "old-secret")
        // One composition switches between the two screens through this state, since setContent is
        // called only once per test.
        val screen = mutableStateOf("auth")
        compose.setContent {
            if (screen.value == "auth") AuthScreen(onBack = {}, onAuthSuccess = {})
            else ResetPasswordScreen(onBack = { screen.value = "done" })
        }
        compose.onNodeWithText(str(R.string.auth_forgot_link)).performClick()
        compose.field(str(R.string.auth_email_label)).performTextInput("eli@example.com")
        compose.onNodeWithText(str(R.string.auth_reset_button)).performClick()
        // The sent message confirms the backend has recorded a recovery mail for this address.
        waitForText(str(R.string.auth_reset_sent_message))

        // Open the link the mail carries, as MainActivity does.
        val link = Regex("\"link\":\"([^\"]+)\"").find(Backend.get("last_recovery?email=eli@example.com"))!!.groupValues[1]
        assertTrue(link, link.startsWith("rendatec://reset-password#"))
        val launchIntent = compose.activity.intent
        // The link has to be on the activity's intent before the screen switches, and waitForIdle
        // lets ResetPasswordScreen compose with it before the launch intent is put back.
        compose.activity.intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        screen.value = "reset"
        compose.waitForIdle()
        compose.activity.intent = launchIntent // the test rule finds its activity by this intent

        compose.field(str(R.string.reset_new_password_label)).performTextInput("new-secret")
        // The second entry differs only in letter case, so the match is case-sensitive; the
        // mismatch text is checked at once because it appears without a network call.
        compose.field(str(R.string.reset_confirm_password_label)).performTextInput("new-secreT")
        compose.onNodeWithText(str(R.string.reset_button)).performClick()
        compose.onNodeWithText(str(R.string.reset_validation_mismatch)).assertExists()
        compose.field(str(R.string.reset_confirm_password_label)).performTextClearance()
        compose.field(str(R.string.reset_confirm_password_label)).performTextInput("new-secret")
        compose.onNodeWithText(str(R.string.reset_button)).performClick()
        // Only the success message shows that the backend accepted the new password.
        waitForText(str(R.string.reset_success))

        runBlocking { auth.signOut() }
        // Signing in with the new password, after a fresh sign-out, proves it replaced the old
        // one.
        signIn("eli@example.com", "new-secret")
        assertEquals("eli@example.com", auth.currentUserOrNull()?.email)
    }
}
