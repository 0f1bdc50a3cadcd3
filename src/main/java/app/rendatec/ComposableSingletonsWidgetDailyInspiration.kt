/*
 * Holds reusable Glance widget content lambdas. Three of them draw nothing. One is a share row
 * that places a bold aqua arrow, then a 4 dp gap, then a bold "Share" label, with the arrow one sp
 * larger than the text.
 */
package app.rendatec

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.layout.Alignment
import androidx.glance.layout.Row
import androidx.glance.layout.RowScope
import androidx.glance.layout.Spacer
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle

/**
 * Each lambda is a val on this singleton, so it is created once and the same instance is passed
 * wherever it is used.
 */
object `ComposableSingletons$WidgetDailyInspirationKt` {
    // Empty content
    internal val `lambda$2114482931`: @Composable () -> Unit = {
    }

    // Empty content
    internal val `lambda$-1065394916`: @Composable () -> Unit = {
    }

    // Empty content
    internal val `lambda$-118227973`: @Composable () -> Unit = {
    }

    // Content of the share row: arrow and label
    internal val `lambda$764542694`: @Composable RowScope.() -> Unit = {
        Text(
            text = "↗",
            style = TextStyle(
                color = IBrightAqua,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        )
        Spacer(modifier = GlanceModifier.width(4.dp))
        Text(
            text = "Share",
            style = TextStyle(
                color = IBrightAqua,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold
            )
        )
    }

    /**
     * Wraps the share content in a vertically centered Glance Row. Its content is read from the
     * sibling val each time this lambda runs.
     */
    internal val `lambda$-2042220158`: @Composable () -> Unit = {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            content = `lambda$764542694`
        )
    }
}
