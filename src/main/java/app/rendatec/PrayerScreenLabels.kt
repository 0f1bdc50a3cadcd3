/*
 * Holds the prayer screen's fixed texts as composable lambdas stored in vals of one object, so
 * each value is built once and passed by reference wherever it is used. Values with a RowScope
 * receiver match the content slot type of Material 3 buttons. Values typed plain () -> Unit suit
 * title, text or placeholder slots. Every string is looked up with stringResource when the lambda
 * composes, so the shown text follows the current configuration, not the moment the object was
 * created.
 */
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
     * The RowScope receiver means this can only be passed where a RowScope lambda is expected; the
     * label itself does not use the scope.
     */
    internal val signOutLabel: @Composable (RowScope.() -> Unit) =
    {
            Text(stringResource(R.string.prayer_sign_out))
    }

    internal val accountCancelLabel: @Composable (RowScope.() -> Unit) =
    {
            Text(stringResource(R.string.prayer_cancel))
    }

    internal val methodCloseLabel: @Composable (RowScope.() -> Unit) =
    {
            Text(stringResource(R.string.prayer_method_close))
    }

    internal val locationBlockedNotNowLabel: @Composable (RowScope.() -> Unit) =
    {
            Text(stringResource(R.string.prayer_not_now))
    }

    internal val openSettingsLabel: @Composable (RowScope.() -> Unit) =
    {
            Text(stringResource(R.string.prayer_open_settings))
    }

    /**
     * The text colour is fixed to white whatever the theme, so this only reads well on a dark or
     * strongly coloured container.
     */
    internal val searchLocationButtonLabel: @Composable (RowScope.() -> Unit) =
    {
            Text(
        text = stringResource(R.string.prayer_search_location_button),
        color = Color.White
    )
    }

    /**
     * This has the same content as accountCancelLabel but is a separate value, so changing one
     * cancel label leaves the other as it is.
     */
    internal val searchCancelLabel: @Composable (RowScope.() -> Unit) =
    {
            Text(stringResource(R.string.prayer_cancel))
    }

    /**
     * Unlike the labels above, this has no receiver, so it fits slots typed () -> Unit and not
     * button content.
     */
    internal val accountSignedInText: @Composable () -> Unit =
    {
            Text(stringResource(R.string.prayer_account_signed_in))
    }

    // Placeholder card shown when there are no prayer times to display
    internal val noPrayerDataCard: @Composable (ColumnScope.() -> Unit) =
    {
            Column(Modifier.fillMaxWidth().padding(32.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // The emoji is a literal, not a string resource, so it looks the same in every language.
        Text(text = "🕌", fontSize = 40.sp)
        Text(text = stringResource(R.string.prayer_no_data_title), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        // The 18sp line height sets the spacing when the body text wraps to several centred lines.
        Text(text = stringResource(R.string.prayer_no_data_body),
    style = MaterialTheme.typography.bodySmall,
    color = ThemeMuted,
    textAlign = TextAlign.Center,
    lineHeight = 18.sp)
    }
    }

    internal val methodDialogTitle: @Composable () -> Unit =
    {
            Text(stringResource(R.string.prayer_method_title))
    }

    internal val accountDialogTitle: @Composable () -> Unit =
    {
            Text(stringResource(R.string.prayer_account_title))
    }

    internal val cityHintPlaceholder: @Composable () -> Unit =
    {
            Text(stringResource(R.string.prayer_location_city_hint))
    }

    /**
     * Bold is set on the Text itself, so it overrides whatever weight the slot's default style
     * gives.
     */
    internal val locationBlockedTitle: @Composable () -> Unit =
    {
            Text(stringResource(R.string.prayer_location_blocked_title), fontWeight = FontWeight.Bold)
    }

    internal val locationBlockedText: @Composable () -> Unit =
    {
            Text(stringResource(R.string.prayer_location_blocked_body), style = MaterialTheme.typography.bodyMedium, lineHeight = 20.sp)
    }

    /**
     * The padding is part of the Text's modifier, so the 10dp side and 4dp top and bottom space
     * belongs to the label and grows its measured size.
     */
    internal val signUpLabel: @Composable () -> Unit =
    {
            Text(stringResource(R.string.prayer_sign_up),
    modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
    color = PrayerDeepTeal,
    fontSize = 10.sp,
    fontWeight = FontWeight.Bold)
    }
}
