/*
 * Draws a support row: either a full-width support banner for supporters, or a split row that
 * pairs a compact support card with a rewarded-ad card for everyone else. HomeScreenSupportSection
 * picks the layout from isSupporter. While ad-free time is active, it also runs a timer that
 * reports expiry. The caller owns all state; these composables only show the values passed in and
 * hand clicks and expiry back through callbacks. formatAdFreeRemaining turns the remaining
 * milliseconds into the short label the ad card shows, and both cards share a fixed 64dp height so
 * they line up side by side.
 */
package app.rendatec

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/**
 * Support/Ad row with a 1.618:1 golden ratio split.
 */
@Composable
fun HomeScreenSupportSection(
    isSupporter: Boolean,
    adsWatched: Int,
    adsRequired: Int,
    adFreeActive: Boolean,
    adFreeRemainingMs: Long,
    onSupportClick: () -> Unit,
    onWatchAdsClick: () -> Unit,
    /** Localized price label. Null → fallback "$2.80". */
    price: String? = null,
    /** Called when the ad-free countdown runs out. */
    onAdFreeExpired: () -> Unit = {}
) {
    // Wait out the remaining ad-free time, then notify the parent.
    if (adFreeActive && adFreeRemainingMs > 0L) {
        // The effect is keyed on adFreeRemainingMs, so each new value cancels the running delay
        // and starts a fresh one. If the condition above turns false, the effect leaves
        // composition and its coroutine is cancelled, so no expiry callback fires. For example, a
        // value of 90_000 reports expiry after 90 seconds, provided the key does not change first.
        LaunchedEffect(adFreeRemainingMs) {
            delay(adFreeRemainingMs)
            // This runs only if the delay finishes without being cancelled. Nothing here changes
            // adFreeActive, so the active state keeps showing until the caller passes new values.
            onAdFreeExpired()
        }
    }

    // The expiry effect is set up before this branch, so the timer still runs for supporters
    // whenever adFreeActive is true.
    if (isSupporter) {
        // Supporter: full-width banner — no ads earning path.
        SupportRendaTecCard(
            isSupporter = true,
            onClick = onSupportClick,
            compact = false,
            price = price
        )
        // Returning early skips the row, so supporters never see the rewarded-ad card.
        return
    }

    // Non-supporter: Golden Ratio row (φ ≈ 1.618)
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The weights 1.618 and 1 split the width left after the 6dp gap, giving this card about
        // 61.8% of it. For example, a 366dp row leaves 360dp, which splits into about 222.5dp here
        // and 137.5dp for the ad card.
        Box(modifier = Modifier.weight(1.618f)) {
            SupportRendaTecCard(
                isSupporter = false,
                onClick = onSupportClick,
                compact = true,
                price = price
            )
        }
        Box(modifier = Modifier.weight(1f)) {
            // The remaining time is formatted again on each recomposition, so the label changes
            // only when the caller passes a new millisecond value.
            RewardedAdCard(
                adsWatched = adsWatched,
                adsRequired = adsRequired,
                adFreeActive = adFreeActive,
                adFreeRemaining = formatAdFreeRemaining(adFreeRemainingMs),
                onClick = onWatchAdsClick
            )
        }
    }
}

/**
 * Compact teal card for earning ad-free time. Its height of 64dp matches SupportRendaTecCard
 * so the two cards line up in the row.
 */
@Composable
internal fun RewardedAdCard(
    adsWatched: Int,
    adsRequired: Int,
    adFreeActive: Boolean,
    adFreeRemaining: String,
    onClick: () -> Unit
) {
    // Card-level click opens the rewarded ad; not clickable while ad-free is active.
    val clickModifier = if (!adFreeActive) Modifier.clickable { onClick() }
    else Modifier

    // The fixed 64dp height matches SupportRendaTecCard, so the two weighted boxes keep the same
    // height in the row.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .then(clickModifier),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF0E7E68)),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // Top highlight line
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .align(Alignment.TopCenter)
                    .background(Color.White.copy(alpha = 0.3f))
            )
            // Compose replaces an infinite gradient coordinate with the drawing size. A faint
            // white sheen therefore fades from the top-left corner toward the right edge at 100px
            // down.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(
                        brush = Brush.linearGradient(
                            colors = listOf(Color.White.copy(alpha = 0.1f), Color.Transparent),
                            start = Offset.Zero,
                            end = Offset(Float.POSITIVE_INFINITY, 100f)
                        )
                    )
            )

            // The content row is declared after the highlight and sheen boxes, so it draws on top
            // of both overlays.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Icon box (compact)
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .background(Color.White.copy(alpha = 0.18f), RoundedCornerShape(9.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    // The icon has no content description because it only decorates the card; the
                    // title and subtitle carry the meaning.
                    Icon(
                        Icons.Default.PlayArrow,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = Color.White
                    )
                }

                // With weight 1f, the text column takes all the width the 32dp icon box and
                // spacing leave, and maxLines keeps each line from wrapping.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Title — single line
                    Text(
                        text = if (adFreeActive) "No popups active" else "No popups 24h",
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        style = noFontPadding
                    )
                    // Subtitle — single line
                    val subtitle = if (adFreeActive) "$adFreeRemaining left"
                    else "$adsWatched/$adsRequired ad watched"
                    // While active, the subtitle shows the formatted time, such as "1h 5m left".
                    // Otherwise it shows progress, such as "0/3 ad watched".
                    Text(
                        text = subtitle,
                        modifier = Modifier.padding(top = 2.dp),
                        color = Color.White.copy(alpha = 0.85f),
                        fontSize = 10.sp,
                        maxLines = 1,
                        style = noFontPadding
                    )
                }
            }
        }
    }
}

/**
 * Support card with heart icon, title/subtitle and either a "Supported" badge
 * or a price badge.
 */
@Composable
internal fun SupportRendaTecCard(
    isSupporter: Boolean,
    onClick: () -> Unit,
    compact: Boolean = false,
    price: String? = null
) {
    // Fallback price label when none is provided.
    val priceLabel = price ?: "$2.80"
    // Only non-supporters get a click handler, so a supporter's card does not react to taps.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .let { if (!isSupporter) it.clickable { onClick() } else it },
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
        border = BorderStroke(1.5.dp, Color(0xFFE8A23B).copy(alpha = 0.6f))
    ) {
        // Compact mode tightens horizontal padding from 14dp to 10dp and item spacing from 12dp to
        // 8dp, so the card fits the narrower weighted slot.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = if (compact) 10.dp else 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 12.dp)
        ) {
            // Heart icon
            Box(
                modifier = Modifier
                    .size(if (compact) 32.dp else 36.dp)
                    .background(
                        Color(0xFFFFE8F0),
                        RoundedCornerShape(9.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // In compact mode the icon shrinks from 18dp to 16dp, keeping it inside the
                // smaller 32dp box.
                Icon(Icons.Default.Favorite, null, modifier = Modifier.size(if (compact) 16.dp else 18.dp), tint = Color(0xFFE91E63))
            }

            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // The branch order matters. The supporter cases must come before the bare compact
                // check, or a compact supporter would be shown "Support RendaTec".
                val title = when {
                    isSupporter && !compact -> "You're supporting RendaTec ♡"
                    isSupporter && compact -> "Supported ♡"
                    compact -> "Support RendaTec"
                    else -> "Support RendaTec · No popups"
                }
                Text(
                    text = title,
                    color = Color(0xFF1A1A1A),
                    fontSize = if (compact) 12.sp else 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    style = noFontPadding
                )
                // isSupporter is checked first, so a compact supporter still gets the supporter
                // subtitle rather than the feature list.
                val subtitle = when {
                    isSupporter -> "Jazakallah khair"
                    compact -> "No popups · Widgets"
                    else -> "Help keep the app running for our community"
                }
                // Teal semibold styling applies only to a compact non-supporter, whose subtitle
                // lists features; every other case uses plain grey.
                Text(
                    text = subtitle,
                    modifier = Modifier.padding(top = 2.dp),
                    color = if (compact && !isSupporter) BrandDeepTeal else Color(0xFF666666),
                    fontSize = if (compact) 10.sp else 11.sp,
                    fontWeight = if (compact && !isSupporter) FontWeight.SemiBold else FontWeight.Normal,
                    maxLines = 1,
                    style = noFontPadding
                )
            }

            // The trailing badge depends only on isSupporter: supporters see a pill, and everyone
            // else sees the price badge that the click opens from.
            if (isSupporter) {
                // "Supported ✓" pill
                Box(
                    modifier = Modifier
                        .background(Color(0xFFE8F5F0), RoundedCornerShape(999.dp))
                        .padding(horizontal = if (compact) 8.dp else 10.dp, vertical = 5.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = "Supported \u2713",
                        color = BrandDeepTeal,
                        fontSize = if (compact) 10.sp else 11.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            } else {
                // Price badge
                Box(
                    modifier = Modifier
                        .background(
                            brush = Brush.linearGradient(
                                listOf(Color(0xFFF0B429), Color(0xFFE8A23B))
                            ),
                            shape = RoundedCornerShape(999.dp)
                        )
                        .padding(
                            horizontal = if (compact) 9.dp else 12.dp,
                            vertical = if (!compact) 7.dp else 5.dp
                        ),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The price text has two forms: compact gives "$2.80/yr" and full width gives
                    // "$2.80 / year". Either way, priceLabel falls back to "$2.80" when the caller
                    // passes no price.
                    Text(
                        text = if (compact) "$priceLabel/yr" else "$priceLabel / year",
                        color = Color(0xFF1A0E00),
                        fontSize = if (compact) 10.sp else 11.sp,
                        fontWeight = FontWeight.Bold,
                        style = noFontPadding
                    )
                }
            }
        }
    }
}

// ─── HELPERS ─────────────────────────────────────────────────────
private fun formatAdFreeRemaining(ms: Long): String {
    // Zero or negative input returns an empty string instead of a time label.
    if (ms <= 0) return ""
    // Integer division drops leftover seconds. For example, 3_659_000 ms becomes 60 minutes, which
    // is 1 hour and 0 minutes.
    val totalMinutes = ms / 60_000L
    val hours = totalMinutes / 60L
    val minutes = totalMinutes % 60L
    return when {
        // For example, 3_900_000 ms is 65 minutes, which gives hours 1 and minutes 5, so the label
        // is "1h 5m".
        hours >= 1 && minutes >= 1 -> "${hours}h ${minutes}m"
        // Whole hours drop the minutes part; for example, 7_200_000 ms gives "2h".
        hours >= 1 -> "${hours}h"
        // Below one hour only minutes show. Positive values under 60_000 ms, such as 45_000,
        // truncate to 0 minutes and fall through to "<1m".
        minutes >= 1 -> "${minutes}m"
        else -> "<1m"
    }
}
