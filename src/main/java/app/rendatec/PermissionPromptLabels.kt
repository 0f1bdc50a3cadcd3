/*
 * Supplies the fixed text for three permission prompts: location request, blocked location and
 * exact alarms. Each prompt gets a bold title, a body and two button labels, kept as composable
 * lambdas that a dialog can take as slots and render later. Button labels have a RowScope
 * receiver, the content type Material 3 buttons take.
 */
package app.rendatec

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object PermissionPromptLabels {
    /**
     * All three bodies share a 20 sp line height and the theme's bodyMedium style, so the prompts
     * look alike.
     */
    val locationRationaleText: @Composable () -> Unit = {
        Text("RendaTec needs your location to show accurate prayer times and find halal restaurants near you.", lineHeight = 20.sp, style = MaterialTheme.typography.bodyMedium)
    }

    val locationAllowLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Allow")
    }

    val locationNotNowLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Not now")
    }

    val locationRationaleTitle: @Composable () -> Unit = {
        Text(text = "Allow location access", fontWeight = FontWeight.Bold)
    }

    /**
     * The blank line puts the manual settings path in its own paragraph.
     */
    val locationDeniedText: @Composable () -> Unit = {
        Text("Location permission was denied. To enable prayer times and restaurant search near you, please allow location access manually:\n\nPhone Settings → Apps → RendaTec → Permissions → Location", lineHeight = 20.sp, style = MaterialTheme.typography.bodyMedium)
    }

    val locationOpenSettingsLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Open Settings")
    }

    /**
     * Same wording as locationNotNowLabel, but kept separate so each prompt's dismiss label can
     * change on its own.
     */
    val locationDeniedNotNowLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Not now")
    }

    val locationDeniedTitle: @Composable () -> Unit = {
        Text(text = "Location access blocked", fontWeight = FontWeight.Bold)
    }

    /**
     * Names the exact toggle to enable on the next screen.
     */
    val exactAlarmText: @Composable () -> Unit = {
        Text("For prayer notifications to fire at the exact time — especially while your phone is in battery saver — RendaTec needs permission to schedule exact alarms.\n\nOn the next screen, please enable “Alarms & reminders” for RendaTec.", lineHeight = 20.sp, style = MaterialTheme.typography.bodyMedium)
    }

    val exactAlarmOpenSettingsLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Open Settings")
    }

    val exactAlarmNotNowLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Not now")
    }

    val exactAlarmTitle: @Composable () -> Unit = {
        Text(text = "Allow exact prayer alarms", fontWeight = FontWeight.Bold)
    }
}
