package app.rendatec

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Asks to turn notifications on before a haidh option that sends reminders ([optionLabel]) is
 * switched on. Cancelling leaves the option off.
 */
@Composable
fun CalendarNotificationGateDialog(
    optionLabel: String,
    onEnable: () -> Unit,
    onCancel: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onCancel,
        title = { Text(stringResource(R.string.plan_notif_gate_title), fontSize = 16.sp) },
        text = {
            Column {
                Text(stringResource(R.string.plan_notif_gate_body1, optionLabel), fontSize = 13.sp)
                Spacer(Modifier.height(8.dp))
                Text(stringResource(R.string.plan_notif_gate_body2), fontSize = 13.sp)
            }
        },
        confirmButton = {
            Button(
                onClick = onEnable,
                colors = ButtonDefaults.buttonColors(containerColor = BrandDeepTeal)
            ) {
                // The leading FF in 0xFFE8F6F3 makes the text fully opaque.
                Text(stringResource(R.string.plan_notif_gate_enable), color = Color(0xFFE8F6F3), fontSize = 13.sp)
            }
        },
        dismissButton = {
            TextButton(onClick = onCancel) {
                Text(stringResource(R.string.plan_notif_gate_cancel), fontSize = 13.sp)
            }
        }
    )
}
