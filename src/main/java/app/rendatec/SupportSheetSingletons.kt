/*
 * Holds one shared composable label for a row-scoped button, showing the localized maybe-later
 * text at 13 sp in half-opacity deep teal.
 */
package app.rendatec

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

/**
 * A singleton object, so this label lambda is built once and the same instance is reused.
 */
object SupportSheetSingletons {
    // Label of the "maybe later" text button
    internal val maybeLaterLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.support_maybe_later),
            color = BrandDeepTeal.copy(alpha = 0.5f),
            fontSize = 13.sp
        )
    }
}
