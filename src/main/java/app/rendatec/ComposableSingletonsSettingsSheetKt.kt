package app.rendatec

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Every lambda here captures nothing, so each val holds one shared instance that is reused on
 * every recomposition.
 */
internal object SettingsSheetSingletons {
    /**
     * The RowScope receiver means these run as content of a row-scoped slot. Labels go through
     * stringResource, so they follow the current locale.
     */
    internal val `lambda$-460042104`: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.settings_notif_blocked_open)) }

    internal val `lambda$545973977`: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.settings_notif_blocked_not_now)) }

    internal val `lambda$2146774772`: @Composable () -> Unit =
        { Text(stringResource(R.string.settings_notif_blocked_title), fontWeight = FontWeight.Bold) }

    internal val `lambda$-1863056621`: @Composable () -> Unit =
        { Text(stringResource(R.string.settings_notif_blocked_body), lineHeight = 20.sp, style = MaterialTheme.typography.bodyMedium) }

    internal val `lambda$-67129108`: @Composable () -> Unit =
        { Text(stringResource(R.string.settings_title), color = BrandDeepTeal, fontSize = 18.sp, fontWeight = FontWeight.Bold) }

    /**
     * contentDescription gives the icon-only back control an accessible label, and the tint
     * matches the title colour.
     */
    internal val `lambda$-1998560180`: @Composable () -> Unit =
        { Icon(Icons.Default.ArrowBack, contentDescription = stringResource(R.string.settings_back), tint = BrandDeepTeal) }

    /**
     * The LazyItemScope receiver means these run as lazy list items, where each section label and
     * each 8.dp spacer is its own item.
     */
    internal val `lambda$-1793158778`: @Composable LazyItemScope.() -> Unit =
        { SettingsSectionLabel(stringResource(R.string.settings_appearance_label)) }

    internal val `lambda$-1522153138`: @Composable LazyItemScope.() -> Unit =
        { Spacer(Modifier.height(8.dp)) }

    internal val `lambda$1804853229`: @Composable LazyItemScope.() -> Unit =
        { SettingsSectionLabel(stringResource(R.string.settings_language_label)) }

    internal val `lambda$-1099029558`: @Composable LazyItemScope.() -> Unit =
        { Spacer(Modifier.height(8.dp)) }

    internal val `lambda$-2066990487`: @Composable LazyItemScope.() -> Unit =
        { SettingsSectionLabel(stringResource(R.string.settings_notifications_label)) }

    internal val `lambda$-1989053779`: @Composable LazyItemScope.() -> Unit =
        { Spacer(Modifier.height(8.dp)) }

    internal val `lambda$1337952588`: @Composable LazyItemScope.() -> Unit =
        { SettingsSectionLabel(stringResource(R.string.settings_support_label)) }
}
