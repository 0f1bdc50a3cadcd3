/*
 * Holds fixed Compose lambdas for a location dialog's field label, button labels, title and
 * permission-denied message. Each lambda is created once inside an object, so callers pass the
 * same instance on every recomposition.
 */
package app.rendatec

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object HomeScreenLocationDialogSingletons {

    internal val cityNameLabel: @Composable () -> Unit = {
        Text(
            text = "City name"
        )
    }

    /**
     * The RowScope receiver lets this lambda go into a row-scoped content slot, such as a button's
     * content.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancel"
        )
    }

    internal val openSettingsLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Open Settings"
        )
    }

    internal val notNowLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Not now"
        )
    }

    /**
     * The explicit 20sp line height spaces the settings path, which sits after a blank line, away
     * from the explanation above it.
     */
    internal val permissionDeniedText: @Composable () -> Unit = {
        Text(
            text = "Location permission was denied. To use the locate me feature, please allow location access for RendaTec manually:\n\nPhone Settings → Apps → RendaTec → Permissions → Location",
            lineHeight = 20.sp,
            style = MaterialTheme.typography.bodyMedium
        )
    }

    internal val locationBlockedTitle: @Composable () -> Unit = {
        Text(
            text = "Location access blocked",
            fontWeight = FontWeight.Bold
        )
    }
}
