/*
 * Draws one pillar card as a rounded teal-gradient column. A header row holds the pillar number, a
 * text column (name beside the Arabic name, then the description) and an optional right slot.
 * Under the header sits a bottom slot that the caller must supply. The right slot defaults to an
 * empty lambda, so callers may leave it out. The colours and the noFontPadding style are public
 * top-level values in the package.
 */
package app.rendatec

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * This is the end colour of the card's horizontal gradient, which starts from BrandDeepTeal.
 */
val BrandLightTeal = Color(0xFF12956F)
val BrandNearWhite = Color(0xFFEFFDFD)
/**
 * Turning off includeFontPadding removes the extra space above and below the glyphs, keeping the
 * small Arabic and meaning lines tight inside the cards.
 */
val noFontPadding = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))

/** One of the five pillar cards: number, Arabic name, name and description, a right slot and a bottom slot. */
@Composable
fun HomeScreenPillarCard(
    pillar: Pillar,
    modifier: Modifier = Modifier,
    rightContent: @Composable RowScope.() -> Unit = HomeScreenPillarCardSingletons.emptyRightContent,
    bottomContent: @Composable () -> Unit
) {
    // The caller's modifier is applied first. Clip comes before background so the gradient takes
    // the 16.dp corners, and padding comes after it so the gradient also fills the padded area.
    Column(
        modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
            .background(Brush.horizontalGradient(listOf(BrandDeepTeal, BrandLightTeal)))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.SpaceEvenly
    ) {
        // spacedBy(8.dp) sets the gaps between the number, the text column and the right slot.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("${pillar.number}", color = BrandGlowAqua, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, style = noFontPadding)
            // weight(1f) gives this column all the width the number and the right slot leave, so
            // long text wraps here instead of pushing the right slot off the card.
            Column(Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(pillar.name, color = BrandNearWhite, fontSize = 16.sp, fontWeight = FontWeight.Bold, style = noFontPadding)
                    // The Arabic name uses the serif family and sits on the same baseline row as
                    // the name.
                    Text(pillar.arabic, color = BrandNearWhite, fontSize = 15.sp, fontFamily = FontFamily.Serif, style = noFontPadding)
                }
                // At 75% alpha the description reads as secondary to the name lines.
                Text(pillar.description, color = Color.White.copy(alpha = 0.75f), fontSize = 11.sp, style = noFontPadding)
            }
            // Calling rightContent inside the Row supplies its RowScope receiver.
            rightContent()
        }
        // bottomContent sits outside the header row, so it spans the full card width.
        bottomContent()
    }
}
