package app.rendatec

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.glance.text.Text
import androidx.glance.text.TextStyle

// Shared composable content for the thin prayer widget.
internal object `ComposableSingletons$WidgetPrayerThinKt` {
    /**
     * An empty body renders nothing. Each property is built once when this object first loads, and
     * its private setter keeps other files from swapping it.
     */
    internal var `lambda$1772629659`: @Composable () -> Unit = @Composable { }
        private set

    internal var `lambda$_383612220`: @Composable () -> Unit = @Composable { }
        private set

    /**
     * The arrow alone sets no textAlign, and at 10.sp it is the smallest glyph here.
     */
    internal var `lambda$_2064516738`: @Composable () -> Unit = @Composable {
        Text(
            text = "↗",
            style = TextStyle(
                color = TGlowAqua,
                fontSize = 10.sp,
                fontWeight = androidx.glance.text.FontWeight.Bold
            )
        )
    }
        private set

    internal var `lambda$1962119194`: @Composable () -> Unit = @Composable {
        Text(
            text = "✓",
            style = TextStyle(
                color = TDeepTeal,
                fontSize = 12.sp,
                fontWeight = androidx.glance.text.FontWeight.Bold,
                textAlign = androidx.glance.text.TextAlign.Center
            )
        )
    }
        private set

    /**
     * The ring is 14.sp, 2 larger than the check and dash.
     */
    internal var `lambda$_975487343`: @Composable () -> Unit = @Composable {
        Text(
            text = "○",
            style = TextStyle(
                color = TBrightAqua,
                fontSize = 14.sp,
                textAlign = androidx.glance.text.TextAlign.Center
            )
        )
    }
        private set

    internal var `lambda$1907722353`: @Composable () -> Unit = @Composable {
        Text(
            text = "–",
            style = TextStyle(
                color = TWhiteDim,
                fontSize = 12.sp,
                textAlign = androidx.glance.text.TextAlign.Center
            )
        )
    }
        private set
}
