/*
 * Renders a row of five equal-width tiles, one per daily prayer, each showing its time, a
 * three-letter label and a round check button. HomeScreenPrayerTracker works out each tile's
 * checked, unlocked and current state from the caller's map and callbacks, and fades the tile in
 * three tiers. PrayerCheckButton draws that state and passes taps on only when the tile is
 * unlocked. The caller owns all prayer state: this code only reads todayPrayers and reports taps
 * through onTogglePrayer, then logs analytics when a prayer goes from unchecked to checked.
 */
package app.rendatec

import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp


/**
 * The keys in todayPrayers, the value of currentPrayer and the argument given to isPrayerUnlocked
 * must match the exact names "Fajr", "Dhuhr", "Asr", "Maghrib" and "Isha", or a tile will always
 * look unchecked, not current or locked.
 */
@Composable
fun HomeScreenPrayerTracker(
    fajr: String,
    dhuhr: String,
    asr: String,
    maghrib: String,
    isha: String,
    todayPrayers: Map<String, Boolean>,
    currentPrayer: String,
    isPrayerUnlocked: (String) -> Boolean,
    onTogglePrayer: (String) -> Unit
) {
    val context = LocalContext.current
    // The list order sets the tiles' left-to-right order, and each name doubles as the lookup key.
    val prayerPairs = listOf(
        "Fajr" to fajr, "Dhuhr" to dhuhr,   "Asr" to asr,
        "Maghrib" to maghrib, "Isha" to isha
    )
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        prayerPairs.forEach { (name, time) ->
            val checked = todayPrayers[name] ?: false
            val current = name == currentPrayer
            val unlocked = isPrayerUnlocked(name)
            // Opacity follows checked, then unlocked, then locked, so a checked tile gets the
            // brightest border and fill even if isPrayerUnlocked returns false for it.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(9.dp))
                    .border(1.dp,
                        Color.White.copy(alpha = if (checked) 0.30f else if (unlocked) 0.18f else 0.08f),
                        RoundedCornerShape(9.dp))
                    .background(Color.White.copy(alpha = if (checked) 0.16f else if (unlocked) 0.10f else 0.05f)),
                contentAlignment = Alignment.TopStart
            ) {
                // An infinite end x is resolved by Compose to the right edge, so the sheen fades
                // from the top-left corner toward the right side, 80px down.
                Box(modifier = Modifier.matchParentSize().background(
                    Brush.linearGradient(colors = listOf(Color.White.copy(alpha = if (checked) 0.18f else if (unlocked) 0.12f else 0.06f), Color.Transparent), start = Offset(0f,0f), end = Offset(Float.POSITIVE_INFINITY,80f))
                ))
                // A 1dp top highlight line whose strength follows the same three tiers.
                Box(modifier = Modifier.fillMaxWidth().height(1.dp).align(Alignment.TopCenter).background(Color.White.copy(alpha = if (checked) 0.55f else if (unlocked) 0.32f else 0.12f)))
                Column(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 2.dp, vertical = 5.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = time,
                        color = if (checked) BrandGlowAqua else Color.White.copy(alpha = if (unlocked) 0.85f else 0.30f),
                        fontSize = 10.sp, fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        style = noFontPadding
                    )
                    // take(3) shortens each name, for example "Maghrib" to "Mag" and "Fajr" to
                    // "Faj".
                    Text(
                        text = name.take(3),
                        color = Color.White.copy(alpha = if (checked) 0.8f else if (unlocked) 0.5f else 0.20f),
                        fontSize = 7.5.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.4.sp,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        style = noFontPadding
                    )
                    // checked is captured at composition, so inside onClick it still holds the
                    // state from before the toggle.
                    PrayerCheckButton(
                        isChecked = checked, isUnlocked = unlocked, isCurrent = current,
                        onClick = {
                            val wasUnchecked = !checked
                            // counted before toggling: four already checked means this one completes all five
                            val allChecked = todayPrayers.values.count { it }
                            onTogglePrayer(name)
                            if (wasUnchecked) {
                                // Logs only on the unchecked-to-checked direction. For example,
                                // with Fajr to Maghrib checked and Isha tapped, allChecked is 4,
                                // so both events fire. Unchecking logs nothing.
                                FirebaseAnalyticsHelper.logSalahCompleted(context, name)
                                if (allChecked == 4) FirebaseAnalyticsHelper.logAllFivePrayersCompleted()
                            }
                        }
                    )
                }
            }
        }
    }
}

@Composable
fun PrayerCheckButton(isChecked: Boolean, isUnlocked: Boolean, isCurrent: Boolean, onClick: () -> Unit) {
    // The transition runs for every button, but its value is used only by the checked halo.
    val infiniteTransition = rememberInfiniteTransition(label = "pulse")
    // The scale moves from 1.0 to 1.28 over 700ms and then back, giving a 1400ms cycle. The 20dp
    // halo peaks at about 25.6dp.
    val pulseScale by infiniteTransition.animateFloat(
        initialValue = 1.0f, targetValue = 1.28f,
        animationSpec = infiniteRepeatable(animation = tween(700, easing = EaseInOut), repeatMode = RepeatMode.Reverse),
        label = "s"
    )
    Box(modifier = Modifier.size(20.dp), contentAlignment = Alignment.Center) {
        if (isChecked) {
            // The halo sits behind the 16dp disc and pulses only while checked.
            Box(modifier = Modifier.size(20.dp).scale(pulseScale).background(BrandGlowAqua.copy(alpha = 0.25f), CircleShape))
        }
        // clip comes before clickable so the touch ripple stays circular. A locked button gets no
        // click handler at all.
        Box(
            modifier = Modifier.size(16.dp).clip(CircleShape)
                .background(when {
                    // Locked is tested first, so a locked prayer shows the dim fill and lock icon
                    // even when it is checked, while its halo still pulses.
                    !isUnlocked -> Color.White.copy(alpha = 0.08f)
                    isChecked   -> BrandGlowAqua
                    isCurrent   -> Color.White.copy(alpha = 0.20f)
                    else        -> Color.White.copy(alpha = 0.12f)
                })
                .then(if (isUnlocked) Modifier.clickable { onClick() } else Modifier),
            contentAlignment = Alignment.Center
        ) {
            when {
                !isUnlocked -> Icon(Icons.Default.Lock, null, modifier = Modifier.size(7.dp), tint = Color.White.copy(alpha = 0.25f))
                isChecked   -> Icon(Icons.Default.Check, null, modifier = Modifier.size(9.dp), tint = Color.White)
                else        -> Canvas(modifier = Modifier.size(16.dp)) {
                    // Subtracting 1.5px from the radius keeps the 1.2px stroke inside the canvas.
                    // For example, a 32px canvas gives a radius of 14.5px, and the stroke reaches
                    // 15.1px. The current prayer gets an aqua ring.
                    drawCircle(color = if (isCurrent) BrandGlowAqua else Color.White.copy(alpha = 0.40f), radius = (size.minDimension/2f)-1.5f, style = Stroke(width = 1.2f))
                }
            }
        }
    }
}
