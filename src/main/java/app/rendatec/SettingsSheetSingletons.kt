/*
 * Holds the settings sheet's fixed pieces of UI as composable lambdas stored in object vals, so
 * each lambda is created once and the same instance is handed out on every access. Callers pass
 * them into slots such as row content, dialog title or body, top-bar title and icon, and lazy list
 * items. Each text is looked up with stringResource only when the lambda runs in composition, so
 * it still follows the current locale.
 */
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

internal object SettingsSheetSingletons {
    /**
     * The RowScope receiver lets this be passed where Row-scoped content is expected, for example
     * a button's content slot.
     */
    internal val notifBlockedOpenLabel: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.settings_notif_blocked_open)) }

    internal val notifBlockedNotNowLabel: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.settings_notif_blocked_not_now)) }

    internal val notifBlockedTitle: @Composable () -> Unit =
        { Text(stringResource(R.string.settings_notif_blocked_title), fontWeight = FontWeight.Bold) }

    internal val notifBlockedBody: @Composable () -> Unit =
        { Text(stringResource(R.string.settings_notif_blocked_body), lineHeight = 20.sp, style = MaterialTheme.typography.bodyMedium) }

    /**
     * Colour, size and weight are fixed here rather than taken from the theme, unlike the body
     * text above.
     */
    internal val settingsTitle: @Composable () -> Unit =
        { Text(stringResource(R.string.settings_title), color = BrandDeepTeal, fontSize = 18.sp, fontWeight = FontWeight.Bold) }

    /**
     * The content description gives screen readers a localized label for the back arrow.
     */
    internal val backIcon: @Composable () -> Unit =
        { Icon(Icons.Default.ArrowBack, contentDescription = stringResource(R.string.settings_back), tint = BrandDeepTeal) }

    /**
     * The LazyItemScope receiver matches the content lambda of a lazy list item, so these vals can
     * be passed straight to item calls.
     */
    internal val appearanceLabel: @Composable LazyItemScope.() -> Unit =
        { SettingsSectionLabel(stringResource(R.string.settings_appearance_label)) }

    /**
     * The three spacer vals are identical, but each is a separate instance that adds an 8 dp gap
     * after its own section.
     */
    internal val spacerAfterAppearance: @Composable LazyItemScope.() -> Unit =
        { Spacer(Modifier.height(8.dp)) }

    internal val languageLabel: @Composable LazyItemScope.() -> Unit =
        { SettingsSectionLabel(stringResource(R.string.settings_language_label)) }

    internal val spacerAfterLanguage: @Composable LazyItemScope.() -> Unit =
        { Spacer(Modifier.height(8.dp)) }

    internal val notificationsLabel: @Composable LazyItemScope.() -> Unit =
        { SettingsSectionLabel(stringResource(R.string.settings_notifications_label)) }

    internal val spacerAfterNotifications: @Composable LazyItemScope.() -> Unit =
        { Spacer(Modifier.height(8.dp)) }

    internal val supportLabel: @Composable LazyItemScope.() -> Unit =
        { SettingsSectionLabel(stringResource(R.string.settings_support_label)) }
}
