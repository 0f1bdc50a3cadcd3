package app.rendatec

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.rendatec.ui.theme.ThemeMuted

/**
 * PrayerScreen's fixed labels. (Named apart from the ComposableSingletons class the Compose compiler
 * makes for PrayerScreen.kt.) Each value is fixed content that captures no state, so one instance can be shared by every call
 * site.
 */
object PrayerScreenLabels {
    /**
     * The RowScope receiver lets these labels fill row-shaped content slots, such as a button's
     * content.
     */
    internal val `lambda$1508196089`: @Composable (RowScope.() -> Unit) =
    {
            Text(stringResource(R.string.prayer_sign_out))
    }

    internal val `lambda$992618764`: @Composable (RowScope.() -> Unit) =
    {
            Text(stringResource(R.string.prayer_cancel))
    }

    internal val `lambda$2092910863`: @Composable (RowScope.() -> Unit) =
    {
            Text(stringResource(R.string.prayer_method_close))
    }

    internal val `lambda$477098315`: @Composable (RowScope.() -> Unit) =
    {
            Text(stringResource(R.string.prayer_not_now))
    }

    internal val `lambda$2023716538`: @Composable (RowScope.() -> Unit) =
    {
            Text(stringResource(R.string.prayer_open_settings))
    }

    /**
     * The white text ignores the theme, so it stays white in both light and dark themes.
     */
    internal val `lambda$368759131`: @Composable (RowScope.() -> Unit) =
    {
            Text(
        text = stringResource(R.string.prayer_search_location_button),
        color = Color.White
    )
    }

    /**
     * This has the same content as lambda$992618764 but is a separate value, so changing one
     * cancel label leaves the other as it is.
     */
    internal val `lambda$_38422134`: @Composable (RowScope.() -> Unit) =
    {
            Text(stringResource(R.string.prayer_cancel))
    }

    internal val `lambda$_315227068`: @Composable () -> Unit =
    {
            Text(stringResource(R.string.prayer_account_signed_in))
    }

    // Placeholder card shown when there are no prayer times to display
    internal val `lambda$_83521963`: @Composable (ColumnScope.() -> Unit) =
    {
            Column(Modifier.fillMaxWidth().padding(32.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // Whether the emoji renders depends on the device's font support.
        Text(text = "🕌", fontSize = 40.sp)
        Text(text = stringResource(R.string.prayer_no_data_title), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        // The explicit lineHeight overrides the one from bodySmall.
        Text(text = stringResource(R.string.prayer_no_data_body),
    style = MaterialTheme.typography.bodySmall,
    color = ThemeMuted,
    textAlign = TextAlign.Center,
    lineHeight = 18.sp)
    }
    }

    internal val `lambda$1523720104`: @Composable () -> Unit =
    {
            Text(stringResource(R.string.prayer_method_title))
    }

    internal val `lambda$_22841243`: @Composable () -> Unit =
    {
            Text(stringResource(R.string.prayer_account_title))
    }

    internal val `lambda$2007239763`: @Composable () -> Unit =
    {
            Text(stringResource(R.string.prayer_location_city_hint))
    }

    internal val `lambda$492679206`: @Composable () -> Unit =
    {
            Text(stringResource(R.string.prayer_location_blocked_title), fontWeight = FontWeight.Bold)
    }

    internal val `lambda$200293381`: @Composable () -> Unit =
    {
            Text(stringResource(R.string.prayer_location_blocked_body), style = MaterialTheme.typography.bodyMedium, lineHeight = 20.sp)
    }

    /**
     * The literal is above Int.MAX_VALUE, so Color takes it as a Long and reads it as packed ARGB.
     */
    internal val `lambda$1136206712`: @Composable () -> Unit =
    {
            Text(stringResource(R.string.prayer_sign_up),
    modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
    color = Color(4278869582),
    fontSize = 10.sp,
    fontWeight = FontWeight.Bold)
    }
}
