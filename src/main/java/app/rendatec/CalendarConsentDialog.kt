package app.rendatec

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One-time disclaimer shown before the fertile window or ovulation estimate is switched on.
 * Only [onConfirm] switches the option on; [onCancel] leaves it off and the disclaimer unseen.
 */
@Composable
fun CalendarConsentDialog(
    title: String,
    bullets: List<String>,
    confirmLabel: String,
    cancelLabel: String,
    onConfirm: () -> Unit,
    onCancel: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onCancel,
        title = { Text(title, fontSize = 16.sp) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                bullets.forEach { bullet ->
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text("•", fontSize = 13.sp)
                        Text(bullet, fontSize = 13.sp)
                    }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = onConfirm,
                colors = ButtonDefaults.buttonColors(containerColor = BrandDeepTeal)
            ) {
                Text(confirmLabel, color = Color(0xFFE8F6F3), fontSize = 13.sp)
            }
        },
        dismissButton = {
            TextButton(onClick = onCancel) {
                Text(cancelLabel, fontSize = 13.sp)
            }
        }
    )
}
