package app.rendatec

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object `ComposableSingletons$ShareBottomSheetKt` {
    /**
     * This is a literal label, not a string resource, so it is not localized.
     */
    internal val `lambda$1228565326`: @Composable RowScope.() -> Unit =
        { Text("Cancel", color = brandDeepTeal.copy(alpha = 0.45f), fontSize = 13.sp) }
}
