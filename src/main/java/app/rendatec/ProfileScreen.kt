/*
 * Shows the signed-in user's profile page and drives every profile action from it. The current
 * user is read once, and a keyed effect loads that user's `profiles` row into the avatar and name
 * state. Whether the name editor starts open depends on whether a non-blank name was found. Each
 * action launches a suspend helper in the screen's coroutine scope. The helpers get either state
 * holders or setter lambdas, so they can flip the busy, error and result flags that the layout
 * reads. Three dialogs sit outside the scrolling column and appear only while their boolean flags
 * are true, and every exit goes through onBack with the current avatar URL.
 */
package app.rendatec

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.launch
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Holds the two `profiles` columns this screen uses. Both default to null, so a row whose keys are
 * missing or null still decodes, and the screen then falls back to the placeholder icon or an
 * empty name.
 */
@Serializable
private data class ProfileRow(
    @SerialName("display_name") val displayName: String? = null,
    @SerialName("avatar_url") val avatarUrl: String? = null
)

/**
 * Red used here for every error line and for the delete actions; it is internal, so it is visible
 * across the module.
 */
internal val ErrorRed = Color(0xFFC62828)

/**
 * The signed-in user's profile: avatar, display name, password reset mail, sign out and delete
 * account. [onBack] gets the avatar URL to show in the header afterwards, or null once signed out.
 */
@Composable
fun ProfileScreen(onBack: (String?) -> Unit) {
    val context = LocalContext.current
    val colors = LocalAppColors.current
    val scope = rememberCoroutineScope()
    /**
     * Remembered without keys, so the user is read only on the first composition. A sign-in or
     * sign-out while this screen stays composed does not change userId or userEmail.
     */
    val user = remember { RendaTecApp.supabaseClient.auth.currentUserOrNull() }
    /**
     * An empty string stands for "no user"; the profile load effect checks for it and does
     * nothing.
     */
    val userId = user?.id ?: ""
    /**
     * When empty, the email line is hidden and the password reset button stays disabled.
     */
    val userEmail = user?.email ?: ""

    /**
     * Avatar state: the URL shown, whether an upload is running, the last upload error, and
     * whether the photo options dialog is open.
     */
    val avatarUrl = remember { mutableStateOf<String?>(null) }
    val isUploadingAvatar = remember { mutableStateOf(false) }
    val avatarError = remember { mutableStateOf<String?>(null) }
    val showPhotoOptions = remember { mutableStateOf(false) }

    /**
     * Name state; hasEverSavedName is true once a non-blank name has come from the server, and it
     * decides the initial editor mode.
     */
    val displayName = remember { mutableStateOf("") }
    val hasEverSavedName = remember { mutableStateOf(false) }
    val isEditingName = remember { mutableStateOf(false) }
    val isSavingName = remember { mutableStateOf(false) }
    val nameError = remember { mutableStateOf<String?>(null) }

    /**
     * resetSent switches the button label and shows the confirmation line once the reset mail has
     * gone out.
     */
    val isSendingReset = remember { mutableStateOf(false) }
    val resetError = remember { mutableStateOf<String?>(null) }
    val resetSent = remember { mutableStateOf(false) }

    /**
     * isDeletingAccount locks the delete dialog while the request runs.
     */
    val showSignOutDialog = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    val isDeletingAccount = remember { mutableStateOf(false) }
    val deleteError = remember { mutableStateOf<String?>(null) }

    /**
     * Keyed on userId, which comes from the remembered user, so this normally runs once per screen
     * instance.
     */
    LaunchedEffect(userId) {
        if (userId.isEmpty()) return@LaunchedEffect
        try {
            // Filters on the user's id, and firstOrNull gives null when no row exists, which
            // leaves the avatar null and the name empty.
            val row = RendaTecApp.supabaseClient.from("profiles").select {
                filter { eq("id", userId) }
            }.decodeList<ProfileRow>().firstOrNull()
            avatarUrl.value = row?.avatarUrl
            // A blank stored name counts as none: for display_name "  ", the name stays "" and
            // hasEverSavedName stays false.
            if (!row?.displayName.isNullOrBlank()) {
                displayName.value = row?.displayName ?: ""
                hasEverSavedName.value = true
            }
        } catch (e: Exception) {
            // On failure the state keeps its defaults and the error is only logged.
            android.util.Log.e("RendaTec", "Profile load error: ${e.message}")
        }
        // This sits after the try/catch, so even when no row exists or the load fails, the editor
        // opens because no name was saved.
        isEditingName.value = !hasEverSavedName.value
    }

    /**
     * The picker gives a null uri when the user backs out, and then nothing happens.
     */
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            scope.launch {
                // The setter lambdas let uploadAvatar report progress, the new URL, an error and
                // the dialog visibility without holding the state objects.
                uploadAvatar(
                    context, uri, userId,
                    { isUploadingAvatar.value = it },
                    { avatarUrl.value = it },
                    { avatarError.value = it },
                    { showPhotoOptions.value = it }
                )
            }
        }
    }

    /**
     * Only this column scrolls; the dialogs declared after it draw over the whole screen.
     */
    Column(
        Modifier.fillMaxSize().background(colors.pageBg).statusBarsPadding().verticalScroll(rememberScrollState()).padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Passes the avatar as it is now, so a URL uploaded on this screen reaches the caller.
            IconButton(onClick = { onBack(avatarUrl.value) }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.profile_back_desc), tint = colors.bodyText)
            }
            Text(stringResource(R.string.profile_screen_title), color = colors.bodyText, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(16.dp))

        // Avatar: tap to upload or change through the photo picker.
        Box(
            Modifier.size(104.dp).clip(CircleShape).background(BrandDeepTeal)
                .clickable(enabled = !isUploadingAvatar.value) { showPhotoOptions.value = true },
            contentAlignment = Alignment.Center
        ) {
            // Copied into a local val so the null check smart-casts for AsyncImage.
            val url = avatarUrl.value
            if (url != null) {
                AsyncImage(model = url, contentDescription = stringResource(R.string.profile_avatar_desc), modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            } else {
                Icon(Icons.Default.Person, contentDescription = stringResource(R.string.profile_avatar_desc), tint = Color.White, modifier = Modifier.size(56.dp))
            }
            // Box stacks its children, so the spinner or camera badge is drawn on top of the photo
            // or placeholder icon.
            if (isUploadingAvatar.value) CircularProgressIndicator(color = Color.White, modifier = Modifier.size(32.dp))
            else Icon(
                Icons.Default.CameraAlt, contentDescription = stringResource(R.string.profile_avatar_camera_desc), tint = Color.White,
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 6.dp).size(18.dp)
            )
        }
        // The hint says "change" or "upload" depending on whether an avatar URL is set.
        Text(
            stringResource(if (avatarUrl.value != null) R.string.profile_avatar_hint_change else R.string.profile_avatar_hint_upload),
            color = colors.subtleText, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp)
        )
        avatarError.value?.let { Text(it, color = ErrorRed, fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp)) }
        if (userEmail.isNotEmpty()) Text(userEmail, color = colors.bodyText, fontSize = 14.sp, modifier = Modifier.padding(top = 8.dp))
        Spacer(Modifier.height(20.dp))

        // Display name
        ProfileCard(stringResource(R.string.profile_name_card_title)) {
            Text(stringResource(R.string.profile_name_subtitle), color = colors.subtleText, fontSize = 13.sp)
            Spacer(Modifier.height(8.dp))
            // Edit mode shows the text field and save button; otherwise the saved name is shown
            // with an Edit button.
            if (isEditingName.value) {
                OutlinedTextField(
                    value = displayName.value,
                    onValueChange = { displayName.value = it },
                    label = { Text(stringResource(R.string.profile_name_field_label)) },
                    placeholder = { Text(stringResource(R.string.profile_name_field_placeholder)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(8.dp))
                // The state holders themselves are passed so saveDisplayName can set the saving
                // and error flags and switch the mode back.
                Button(
                    onClick = {
                        scope.launch { saveDisplayName(userId, context, isSavingName, nameError, displayName, hasEverSavedName, isEditingName) }
                    },
                    enabled = !isSavingName.value && displayName.value.isNotBlank(),
                    colors = ButtonDefaults.buttonColors(containerColor = BrandDeepTeal),
                    modifier = Modifier.fillMaxWidth()
                ) { Text(stringResource(R.string.profile_name_save_button), color = Color.White) }
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(displayName.value, color = colors.bodyText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                    // Reopens the field with the current name already filled in.
                    TextButton(onClick = { isEditingName.value = true }) {
                        Text(stringResource(R.string.profile_name_edit_button), color = BrandDeepTeal)
                    }
                }
            }
            nameError.value?.let { Text(it, color = ErrorRed, fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp)) }
        }

        // Password reset mail
        ProfileCard(stringResource(R.string.profile_password_card_title)) {
            Text(stringResource(R.string.profile_password_description), color = colors.subtleText, fontSize = 13.sp)
            Spacer(Modifier.height(8.dp))
            // Disabled while a request is pending, after the mail has been sent, and when no email
            // is known.
            OutlinedButton(
                onClick = { scope.launch { sendPasswordReset(userEmail, context, isSendingReset, resetError, resetSent) } },
                enabled = !isSendingReset.value && !resetSent.value && userEmail.isNotEmpty(),
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(stringResource(if (resetSent.value) R.string.profile_password_sent_button else R.string.profile_password_send_button))
            }
            if (resetSent.value) Text(stringResource(R.string.profile_password_sent_message), color = BrandDeepTeal, fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp))
            resetError.value?.let { Text(it, color = ErrorRed, fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp)) }
        }

        Spacer(Modifier.height(8.dp))
        OutlinedButton(onClick = { showSignOutDialog.value = true }, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.profile_signout_button), color = colors.bodyText)
        }
        TextButton(onClick = { showDeleteDialog.value = true }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
            Text(stringResource(R.string.profile_delete_button), color = ErrorRed)
        }
        Spacer(Modifier.height(24.dp))
    }

    /**
     * The dialog closes itself before it launches the picker; the picker is restricted to images.
     */
    if (showPhotoOptions.value) {
        AlertDialog(
            onDismissRequest = { showPhotoOptions.value = false },
            title = { Text(stringResource(R.string.profile_photo_dialog_title)) },
            confirmButton = {
                TextButton(onClick = {
                    showPhotoOptions.value = false
                    photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                }) {
                    // The label matches the avatar hint above: change when an avatar exists,
                    // upload otherwise.
                    Text(stringResource(if (avatarUrl.value != null) R.string.profile_photo_change_label else R.string.profile_photo_upload_label))
                }
            },
            dismissButton = {
                TextButton(onClick = { showPhotoOptions.value = false }) { Text(stringResource(R.string.profile_cancel)) }
            }
        )
    }

    /**
     * Only the confirm button signs out; dismissing or Cancel just hides the dialog.
     */
    if (showSignOutDialog.value) {
        AlertDialog(
            onDismissRequest = { showSignOutDialog.value = false },
            title = { Text(stringResource(R.string.profile_signout_dialog_title)) },
            text = { Text(stringResource(R.string.profile_signout_dialog_body)) },
            confirmButton = {
                TextButton(onClick = { scope.launch { signOutAndGoBack(onBack, showSignOutDialog) } }) {
                    Text(stringResource(R.string.profile_signout_button))
                }
            },
            dismissButton = {
                TextButton(onClick = { showSignOutDialog.value = false }) { Text(stringResource(R.string.profile_cancel)) }
            }
        )
    }

    /**
     * While deletion runs, outside taps are ignored and both buttons are disabled, so the dialog
     * cannot be closed halfway through the request.
     */
    if (showDeleteDialog.value) {
        AlertDialog(
            onDismissRequest = { if (!isDeletingAccount.value) showDeleteDialog.value = false },
            title = { Text(stringResource(R.string.profile_delete_dialog_title)) },
            text = {
                Column {
                    Text(stringResource(R.string.profile_delete_dialog_body))
                    // The error appears inside the dialog because the dialog covers the page error
                    // lines.
                    deleteError.value?.let { Text(it, color = ErrorRed, modifier = Modifier.padding(top = 8.dp)) }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = { scope.launch { deleteAccount(onBack, context, isDeletingAccount, deleteError, showDeleteDialog) } },
                    enabled = !isDeletingAccount.value
                ) {
                    Text(stringResource(R.string.profile_delete_confirm), color = ErrorRed)
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog.value = false }, enabled = !isDeletingAccount.value) {
                    Text(stringResource(R.string.profile_cancel))
                }
            }
        )
    }
}

/**
 * Wraps a section in a rounded, bordered card with a bold title and then the caller's content,
 * laid out in a ColumnScope.
 */
@Composable
private fun ProfileCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    val colors = LocalAppColors.current
    // Clipping comes before the background so the fill takes the rounded shape; the border uses
    // the same 16dp shape, and the final padding insets the content inside it.
    Column(
        Modifier.fillMaxWidth().padding(vertical = 6.dp).clip(RoundedCornerShape(16.dp)).background(colors.cardBg)
            .border(1.dp, colors.glassCardBorder, RoundedCornerShape(16.dp)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        Text(title, color = colors.bodyText, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        content()
    }
}
