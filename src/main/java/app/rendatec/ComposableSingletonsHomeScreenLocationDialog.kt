package app.rendatec

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Each value captures nothing, so one shared instance serves every place that uses it instead of a
 * new lambda per composition.
 */
internal object HomeScreenLocationDialogSingletons {

    internal val `lambda$-1129685803`: @Composable () -> Unit = {
        Text(
            text = "City name"
        )
    }

    /**
     * Button content takes a RowScope receiver, so the label sits inside the button's row.
     */
    internal val `lambda$-1652285810`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancel"
        )
    }

    internal val `lambda$851803444`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Open Settings"
        )
    }

    internal val `lambda$-881068923`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Not now"
        )
    }

    /**
     * The blank line separates the explanation from the manual settings path; 20.sp line height
     * keeps both paragraphs readable.
     */
    internal val `lambda$1857678015`: @Composable () -> Unit = {
        Text(
            text = "Location permission was denied. To use the locate me feature, please allow location access for RendaTec manually:\n\nPhone Settings → Apps → RendaTec → Permissions → Location",
            lineHeight = 20.sp,
            style = MaterialTheme.typography.bodyMedium
        )
    }

    internal val `lambda$-2131654752`: @Composable () -> Unit = {
        Text(
            text = "Location access blocked",
            fontWeight = FontWeight.Bold
        )
    }
}
