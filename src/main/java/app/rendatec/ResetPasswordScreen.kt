/*
 * Lets a user who opened the reset mail's link set a new password. The screen reads the link once
 * from the hosting Activity's intent and keeps both fields, the messages and a loading flag in
 * remembered state. On a click it checks the input locally first, then in a coroutine imports the
 * recovery session from the link before calling resetPasswordJob. That order matters, because the
 * update has to run under the linked account's session. importRecoverySession reads the link's
 * fragment by appending it as a query string, so Uri's query parser can pull out the tokens.
 */
package app.rendatec

import android.app.Activity
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.user.UserSession
import kotlinx.coroutines.launch

/**
 * Shown for the reset mail's link (rendatec://reset-password#access_token=…&type=recovery): a new
 * password, typed twice, replaces the old one through the recovery session the link carries.
 */
@Composable
fun ResetPasswordScreen(onBack: () -> Unit) {
    // The context serves both for string lookups at click time and as the Activity whose intent
    // carries the link.
    val context = LocalContext.current
    val colors = LocalAppColors.current
    val scope = rememberCoroutineScope()
    // remember reads the link only once. If the context is not an Activity, the link is null and
    // importRecoverySession changes nothing.
    val link = remember { (context as? Activity)?.intent?.data }

    // These holders are passed whole to resetPasswordJob, which can then write the messages and
    // the loading flag that this screen shows.
    val newPassword = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val successMessage = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }

    Column(
        Modifier.fillMaxSize().background(colors.pageBg).statusBarsPadding().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(32.dp))
        Text(stringResource(R.string.reset_title), color = colors.bodyText, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text(stringResource(R.string.reset_subtitle), color = colors.subtleText, fontSize = 14.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(24.dp))
        OutlinedTextField(
            value = newPassword.value,
            onValueChange = { newPassword.value = it; errorMessage.value = "" },
            label = { Text(stringResource(R.string.reset_new_password_label)) },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(
            value = confirmPassword.value,
            onValueChange = { confirmPassword.value = it; errorMessage.value = "" },
            label = { Text(stringResource(R.string.reset_confirm_password_label)) },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth()
        )
        if (errorMessage.value.isNotEmpty()) {
            Text(errorMessage.value, color = ErrorRed, fontSize = 14.sp, textAlign = TextAlign.Center, modifier = Modifier.padding(top = 12.dp))
        }
        if (successMessage.value.isNotEmpty()) {
            Text(successMessage.value, color = BrandDeepTeal, fontSize = 14.sp, textAlign = TextAlign.Center, modifier = Modifier.padding(top = 12.dp))
        }
        Spacer(Modifier.height(16.dp))
        Button(
            onClick = {
                errorMessage.value = ""
                val validation = when {
                    // The first matching rule wins, so "abc" and "abd" report too short rather
                    // than mismatch.
                    newPassword.value.isBlank() || confirmPassword.value.isBlank() -> R.string.reset_validation_blank
                    // length counts UTF-16 characters: "12345" is rejected and "123456" passes.
                    newPassword.value.length < 6 -> R.string.reset_validation_too_short
                    newPassword.value != confirmPassword.value -> R.string.reset_validation_mismatch
                    else -> null
                }
                if (validation != null) {
                    // The resource id is resolved now, in the current locale, and the click ends
                    // before any network call.
                    errorMessage.value = context.getString(validation)
                    return@Button
                }
                isLoading.value = true
                scope.launch {
                    try {
                        // If the import fails, the error is shown and the loading flag is cleared
                        // to re-enable the button, and the return skips resetPasswordJob.
                        importRecoverySession(link)
                    } catch (e: Exception) {
                        errorMessage.value = friendlyAuthError(context, e.message)
                        isLoading.value = false
                        return@launch
                    }
                    resetPasswordJob(context, onBack, newPassword, successMessage, errorMessage, isLoading)
                }
            },
            enabled = !isLoading.value && successMessage.value.isEmpty(),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = BrandDeepTeal),
            modifier = Modifier.fillMaxWidth().height(50.dp)
        ) {
            // While a request runs, the spinner replaces the label inside the same 50dp button.
            if (isLoading.value) CircularProgressIndicator(color = Color.White, strokeWidth = 2.dp, modifier = Modifier.size(20.dp))
            else Text(stringResource(R.string.reset_button), color = Color.White, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * Makes the recovery session in the link's fragment the current session, so updateUser acts on the
 * account the mail was sent for. A link without tokens leaves the current session as it is.
 */
internal suspend fun importRecoverySession(link: Uri?) {
    // A null link or a link with no fragment returns at once and leaves the current session
    // unchanged.
    val fragment = link?.fragment ?: return
    // For example, the fragment "access_token=a&type=recovery" becomes a query after
    // RESET_PASSWORD_REDIRECT, and getQueryParameter then returns "a" and "recovery".
    val params = Uri.parse("$RESET_PASSWORD_REDIRECT?$fragment")
    // Without an access token there is nothing to import, so the function returns quietly.
    val accessToken = params.getQueryParameter("access_token") ?: return
    // Missing fields get defaults: an empty refresh token, 3600 seconds when expires_in is absent
    // or not a number, the "bearer" token type and an empty type.
    RendaTecApp.supabaseClient.auth.importSession(
        UserSession(
            accessToken = accessToken,
            refreshToken = params.getQueryParameter("refresh_token") ?: "",
            expiresIn = params.getQueryParameter("expires_in")?.toLongOrNull() ?: 3600,
            tokenType = params.getQueryParameter("token_type") ?: "bearer",
            user = null,
            type = params.getQueryParameter("type") ?: ""
        )
    )
}
