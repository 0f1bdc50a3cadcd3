package app.rendatec

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.glance.text.Text
import androidx.glance.text.TextStyle

// Shared composable content for the wide prayer widget.
internal object `ComposableSingletons$WidgetPrayerWideKt` {
    /**
     * The four empty bodies render nothing. Properties are created once when this object loads,
     * and their setters stay private to it.
     */
    internal var `lambda$2070097319`: @Composable () -> Unit = @Composable { }
        private set

    internal var `lambda$_86144560`: @Composable () -> Unit = @Composable { }
        private set

    internal var `lambda$752615153`: @Composable () -> Unit = @Composable { }
        private set

    internal var `lambda$2013119584`: @Composable () -> Unit = @Composable { }
        private set

    /**
     * The Best and Weak labels share 7.sp bold and differ only in text and colour, WGlowAqua
     * against WRedSoft.
     */
    internal var `lambda$1639417318`: @Composable () -> Unit = @Composable {
        Text(
            text = "Best",
            style = TextStyle(
                color = WGlowAqua,
                fontSize = 7.sp,
                fontWeight = androidx.glance.text.FontWeight.Bold
            )
        )
    }
        private set

    internal var `lambda$_2068270385`: @Composable () -> Unit = @Composable {
        Text(
            text = "Weak",
            style = TextStyle(
                color = WRedSoft,
                fontSize = 7.sp,
                fontWeight = androidx.glance.text.FontWeight.Bold
            )
        )
    }
        private set

    /**
     * The arrow is 11.sp here against 10.sp in the thin widget, and sets no textAlign.
     */
    internal var `lambda$_1767049078`: @Composable () -> Unit = @Composable {
        Text(
            text = "↗",
            style = TextStyle(
                color = WGlowAqua,
                fontSize = 11.sp,
                fontWeight = androidx.glance.text.FontWeight.Bold
            )
        )
    }
        private set

    /**
     * Check, ring and dash run 11, 13 and 11.sp, each 1 below the thin widget's 12, 14 and 12.
     */
    internal var `lambda$564713825`: @Composable () -> Unit = @Composable {
        Text(
            text = "✓",
            style = TextStyle(
                color = WDeepTeal,
                fontSize = 11.sp,
                fontWeight = androidx.glance.text.FontWeight.Bold,
                textAlign = androidx.glance.text.TextAlign.Center
            )
        )
    }
        private set

    internal var `lambda$_306775606`: @Composable () -> Unit = @Composable {
        Text(
            text = "○",
            style = TextStyle(
                color = WBrightAqua,
                fontSize = 13.sp,
                textAlign = androidx.glance.text.TextAlign.Center
            )
        )
    }
        private set

    internal var `lambda$_1121588246`: @Composable () -> Unit = @Composable {
        Text(
            text = "–",
            style = TextStyle(
                color = WWhiteDim,
                fontSize = 11.sp,
                textAlign = androidx.glance.text.TextAlign.Center
            )
        )
    }
        private set
}
