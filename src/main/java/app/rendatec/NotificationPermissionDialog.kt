/*
 * Shows a two-button alert and leaves its outcome to the caller. Allow calls onConfirm; Not now,
 * back and tapping outside all call onDismiss, so the caller cannot tell them apart.
 */
package app.rendatec

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

/** First-run rationale before the system notification permission request. */
@Composable
fun NotificationPermissionDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Allow is a filled BrandDeepTeal button and Not now a plain text button, so Allow carries
    // more visual weight.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = onConfirm,
                colors = ButtonDefaults.buttonColors(containerColor = BrandDeepTeal)
            ) { Text(stringResource(R.string.allow)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.not_now)) }
        },
        title = { Text(stringResource(R.string.notif_permission_title), fontWeight = FontWeight.Bold) },
        text = { Text(stringResource(R.string.notif_permission_message)) }
    )
}
