/*
 * Renders a shareable quote card from either a verse or a hadith held in ShareData. The data is
 * first reduced to a translation, Arabic text and a source line, so the layout below is the same
 * for both kinds. The card stacks a logo, an optional Arabic header, the translation and its
 * attribution, and a footer. A remembered isLong flag drives the layout. It starts true for long
 * translations and becomes true whenever either text overflows, which hides the Arabic header and
 * gives the translation up to 14 lines.
 */
package app.rendatec

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A translation longer than this starts in long mode, so a 251-character translation never shows
 * the Arabic header, even on the first frame.
 */
const val SHARE_LONG_THRESHOLD = 250
/**
 * Longer translations keep this many characters plus an ellipsis, so a 700-character translation
 * displays 601 characters.
 */
const val SHARE_TRUNCATE_AT = 600

@Composable
fun ShareCard(data: ShareData, modifier: Modifier = Modifier) {
    // Both branches fill the same three slots, and the source line joins two fields with a spaced
    // middle dot.
    val (translation, arabicText, sourceRef) = when (data) {
        is ShareData.Ayah   -> Triple(
            data.translation,
            data.arabicText,
            "${data.surahName}  ·  ${data.verseRef}"
        )
        is ShareData.Hadith -> Triple(
            data.englishText,
            data.arabicText,
            "${data.source}  ·  ${data.hadithRef}"
        )
    }

    // Start in long mode (Arabic header hidden) when the translation is long.
    // onTextLayout also switches to long mode as soon as any text overflows.
    var isLong by remember(data) {
        // Keyed on data, so the flag resets for a new quote; otherwise it only ever moves from
        // false to true. The test uses the full translation, not displayText.
        mutableStateOf(translation.length > SHARE_LONG_THRESHOLD)
    }
    val displayText = if (translation.length > SHARE_TRUNCATE_AT)
        translation.take(SHARE_TRUNCATE_AT) + "…"
    else translation

    // The card takes whatever size the caller's modifier gives and paints a cream background under
    // everything.
    Box(modifier = modifier.background(Color(0xFFFFFBF0)), contentAlignment = Alignment.Center) {
        // Gold top accent line
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .align(Alignment.TopCenter)
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            Color.Transparent,
                            Color(0xFFE8A23B).copy(alpha = 0.6f),
                            Color(0xFFF0B429).copy(alpha = 0.4f),
                            Color(0xFFE8A23B).copy(alpha = 0.6f),
                            Color.Transparent
                        )
                    )
                )
        )

        // SpaceBetween pins the logo to the top and the footer to the bottom, with the content
        // group between them.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 28.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            val context = LocalContext.current
            // Decode the logo downsampled to roughly 400px wide
            val shareLogo = remember {
                val res = context.resources
                // A bounds-only pass fills outWidth without allocating pixels.
                val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeResource(res, R.drawable.rendatec_logo_transparent, opts)
                // Integer division gives the sample factor, so a 1200px logo gives 3 and anything
                // under 800px gives 1. The maxOf keeps widths under 400px from producing 0.
                opts.inSampleSize = maxOf(1, opts.outWidth / 400)
                // This must be cleared before the real decode, otherwise the second call also
                // returns only bounds.
                opts.inJustDecodeBounds = false
                BitmapFactory.decodeResource(res, R.drawable.rendatec_logo_transparent, opts)
            }
            // If decoding yields null, the logo is skipped and the rest of the layout still
            // renders.
            shareLogo?.let {
                Image(
                    bitmap = it.asImageBitmap(),
                    contentDescription = "RendaTec",
                    modifier = Modifier.height(40.dp).wrapContentWidth(),
                    contentScale = ContentScale.FillHeight
                )
            }

            // ── Top content group (Arabic + English, or English-fills-the-space) ──
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Shown only in short mode with non-blank Arabic, and because isLong never flips
                // back, it stays hidden for this data once dropped.
                if (!isLong && arabicText.isNotBlank()) {
                    // If this text overflows four lines, isLong is set and the next recomposition
                    // removes the whole Arabic block.
                    Text(
                        text = arabicText,
                        color = BrandDeepTeal,
                        fontSize = 20.sp,
                        fontFamily = AmiriQuranFont,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Center,
                        lineHeight = 36.sp,
                        maxLines = 4,
                        overflow = TextOverflow.Ellipsis,
                        onTextLayout = { result ->
                            if (!isLong && result.hasVisualOverflow) isLong = true
                        }
                    )

                    Spacer(modifier = Modifier.height(14.dp))

                    // Thin divider
                    Box(
                        modifier = Modifier
                            .width(48.dp)
                            .height(1.dp)
                            .background(Color(0xFFE8A23B).copy(alpha = 0.5f))
                    )

                    Spacer(modifier = Modifier.height(14.dp))
                }

                // English translation (size tracks length so long quotes still fit)
                val translationFontSize = when {
                    // The buckets use the truncated length, which is at most 601, so 420
                    // characters gives 12sp text with a 19sp line height.
                    displayText.length <= 200 -> 14.sp
                    displayText.length <= 350 -> 13.sp
                    displayText.length <= 500 -> 12.sp
                    else -> 11.sp
                }
                val translationLineHeight = when {
                    displayText.length <= 200 -> 23.sp
                    displayText.length <= 350 -> 21.sp
                    displayText.length <= 500 -> 19.sp
                    else -> 17.sp
                }
                // In short mode, overflowing five lines flips isLong, and the text is laid out
                // again with up to 14 lines; only overflow beyond that is ellipsized.
                Text(
                    text = displayText,
                    color = BrandDeepTeal.copy(alpha = 0.85f),
                    fontSize = translationFontSize,
                    fontStyle = FontStyle.Italic,
                    textAlign = TextAlign.Center,
                    lineHeight = translationLineHeight,
                    maxLines = if (isLong) 14 else 5,
                    overflow = TextOverflow.Ellipsis,
                    onTextLayout = { result ->
                        if (!isLong && result.hasVisualOverflow) isLong = true
                    }
                )

                // Keeps the attribution visually separate from the translation in both modes.
                Spacer(modifier = Modifier.height(14.dp))

                // Source attribution
                Text(
                    text = sourceRef,
                    color = BrandBrightAqua,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }

            // ── Footer ──────────────────────────────────────────────────────
            Text(
                text = "Shared via RendaTec",
                color = BrandDeepTeal,
                fontSize = 9.sp,
                letterSpacing = 0.3.sp
            )
        }
    }
}
