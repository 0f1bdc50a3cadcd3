package app.rendatec

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Flag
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
 * RowScope lambdas lay their children out horizontally, matching the Row-shaped content slots they
 * fill.
 */
object ComposableSingletonsRestaurantDetailScreen {
    internal val `lambda$_321671979`: @Composable() (() -> Unit) = {
        Text(
            text = stringResource(R.string.restaurant_detail_report_placeholder),
            fontSize = 12.sp,
        )
    }
    /**
     * No content description: the text beside the icon already names the action, so the icon stays
     * decorative for screen readers.
     */
    internal val `lambda$1193665214`: @Composable() (RowScope.() -> Unit) = {
        Icon(imageVector = Icons.Default.Flag, contentDescription = null, modifier = Modifier.size(15.dp))
        Spacer(Modifier.width(8.dp))
        Text(
            text = stringResource(R.string.restaurant_detail_report_submit),
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
    internal val `lambda$_1119573287`: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.restaurant_detail_signin_to_favourite),
            color = brandBrightAqua,
            fontSize = 13.sp,
        )
    }
    /**
     * Colour comes from the theme's onSurface, so it follows whichever colour scheme is active.
     */
    internal val `lambda$309484510`: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.cert_dialog_cancel),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 15.sp,
        )
    }
}
