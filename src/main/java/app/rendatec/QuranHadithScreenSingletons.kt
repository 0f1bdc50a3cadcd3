/*
 * Holds Compose UI fragments as top-level lambda values, so each is built once and every caller
 * shares the same instance. They cover the tafsir "soon" button label, title and body, the Quran
 * and Hadith section headers, the Quran features row and a small "soon" badge.
 */
package app.rendatec

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The RowScope receiver lets this lambda fill a button's content slot directly, although its body
 * never uses that scope.
 */
val TafsirSoonButtonText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.quran_tafsir_soon_button)) }

val TafsirSoonTitle: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.quran_tafsir_soon_title),
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        color = BrandDeepTeal,
    )
}

val TafsirSoonBody: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.quran_tafsir_soon_body),
        fontSize = 13.sp,
        lineHeight = 20.sp,
        textAlign = TextAlign.Start,
    )
}

/**
 * The LazyItemScope receiver lets this lambda serve as a lazy list item. The trailing 6dp spacer
 * separates the header from the next item.
 */
val QuranSectionHeader: @Composable LazyItemScope.() -> Unit = {
    HubSectionLabel(stringResource(R.string.quran_hub_section_quran))
    Spacer(Modifier.height(6.dp))
}

/**
 * An 8dp gap follows the card, wider than the 6dp under each header.
 */
val QuranFeaturesItem: @Composable LazyItemScope.() -> Unit = {
    QuranFeaturesCard()
    Spacer(Modifier.height(8.dp))
}

val HadithSectionHeader: @Composable LazyItemScope.() -> Unit = {
    HubSectionLabel(stringResource(R.string.quran_hub_section_hadith))
    Spacer(Modifier.height(6.dp))
}

/**
 * The 5dp by 2dp padding keeps the tiny 8sp text off the edges of whatever container the caller
 * draws around it.
 */
val BrowseSoonBadge: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.quran_hub_browse_soon_badge),
        modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp),
        color = BrandDeepTeal,
        fontSize = 8.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
