/*
 * Draws one square day cell of a month calendar in Jetpack Compose, using the cell entry plus a
 * selected flag. CalendarDayCell turns padding entries into empty squares and passes day entries
 * to an inner box. That box stacks a Canvas of backgrounds, rings, prayer dots and a forbidden X
 * under a column with the Gregorian and Hijri day numbers. Both layers read only the
 * ConsolidatedDayLog and take colors from the constants above or from brand colors. Inside the
 * canvas, the order of the draw calls decides what overlaps what.
 */
package app.rendatec

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.cos
import kotlin.math.sin

// Rose used for menstrual (haidh) cell backgrounds.
val HaidhRose = Color(0xFFCD5060)

// Cream-amber for the today cell background
private val CellAmberBg    = Color(0x55E8A23B)

// Cream background for sawm cards.
val SawmCardBg = Color(0xFFFFFBF0)

// Default day number color — dark gray-green.
private val CellBodyText   = Color(0xFF1F2A28)

// Amber fill for today's date circle
private val CellAmberDisc  = Color(0x99E8A23B)

// Empty prayer dot — faint gray
private val CellEmptyDot   = Color(0x66B5B5B5)

// Forbidden-day X lines — faint red
private val CellForbiddenX = Color(0x66B43232)

// Future day numbers — faint gray
private val CellFutureNum  = Color(0x66333333)

// Future Hijri labels — even lighter
private val CellFutureHij  = Color(0x55AAAAAA)

// Hijri label default color
private val CellHijriDef   = Color(0xFFA0A0A0)

// Hijri label when in haidh (rose)
private val CellHijriHaidh = Color(0xAA8C4F5A)

// Day number color for deep/flooding haidh
private val CellDeepHaidhFg  = Color(0xFFFCEEF1)

// Hijri color for deep/flooding haidh (translucent warm white)
private val CellDeepHaidhHij = Color(0xCCFCEEF1)

@Composable
fun CalendarDayCell(
    entry: CalendarCellEntry,
    isSelected: Boolean,
    onClick: (ConsolidatedDayLog) -> Unit,
    modifier: Modifier = Modifier,
) {
    when (entry) {
        is CalendarCellEntry.Padding -> Box(modifier = modifier.aspectRatio(1f))
        is CalendarCellEntry.Day ->
            CalendarDayCellInner(log = entry.log, isSelected = isSelected, onClick = onClick, modifier = modifier)
    }
}

@Composable
private fun CalendarDayCellInner(
    log: ConsolidatedDayLog,
    isSelected: Boolean,
    onClick: (ConsolidatedDayLog) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only past and present days get clickable, so tapping a future date does nothing; the click
    // hands the whole log back to the caller.
    Box(
        modifier = if (!log.isFuture) modifier.aspectRatio(1f).clickable { onClick(log) }
                   else modifier.aspectRatio(1f),
        contentAlignment = Alignment.Center,
    ) {
        // The canvas is composed first and the number column second, so the numbers draw on top of
        // the dots and rings.
        CalendarDayCellCanvas(log = log, isSelected = isSelected)
        CalendarDayCellNumbers(log = log)
    }
}

@Composable
private fun CalendarDayCellCanvas(
    log: ConsolidatedDayLog,
    isSelected: Boolean,
) {
    // Flow intensity picks the rose alpha: for example, intensity 2 gives 0.45, so haidhFill is
    // HaidhRose at 45% opacity.
    val haidhFillAlpha = haidhFillAlpha(log.flowIntensity)
    val haidhFill      = HaidhRose.copy(alpha = haidhFillAlpha)
    // Future cells draw their content colors at reduced alpha.
    val contentAlpha   = if (log.isFuture) 0.30f else 1f
    // The 1.5dp padding insets the drawing, so size and every offset below are measured inside
    // that inset and neighbouring cells keep a small gap.
    Canvas(modifier = Modifier.fillMaxSize().padding(1.5.dp)) {
        val w = size.width; val h = size.height
        val cx = w / 2f;   val cy = h / 2f
        val cornerR = 7.dp.toPx()
        val cr = CornerRadius(cornerR)

        // ── cell background ───────────────────────────────────────────────────
        when {
            // Haidh wins over today here, so a haidh day that is today gets the rose background,
            // not amber, though the amber disc below is still drawn.
            log.isHaidh -> drawRoundRect(color = haidhFill, cornerRadius = cr)
            log.isToday -> drawRoundRect(color = CellAmberBg, cornerRadius = cr)
        }

        // ── sawm perimeter (sunnah fast day, teal) ────────────────────────────
        if (log.isSunnahDay && !log.isForbiddenDay) {
            // This outline is skipped on forbidden days even when the day is also marked sunnah.
            drawRoundRect(color = BrandGlowAqua.copy(alpha = contentAlpha), topLeft = Offset.Zero,
                size = Size(w, h), cornerRadius = cr, style = Stroke(2.dp.toPx()))
        }

        // ── selected ring ─────────────────────────────────────────────────────
        if (isSelected) {
            // The ring is inset by its own width on each side, and its corner radius shrinks by
            // 2dp to follow the inner curve; unlike the other rings it ignores contentAlpha.
            val ringPx = 2.5.dp.toPx()
            drawRoundRect(
                color        = BrandDeepTeal,
                topLeft      = Offset(ringPx, ringPx),
                size         = Size(w - ringPx * 2, h - ringPx * 2),
                cornerRadius = CornerRadius(cornerR - 2.dp.toPx()),
                style        = Stroke(1.5.dp.toPx()),
            )
        }

        // ── prayer ring or fast ring ──────────────────────────────────────────
        val ringR = w * 0.335f

        // ringR is 0.335 of the width, so for w = 40px the dots sit 13.4px from the centre and
        // this ring sits at 13.4px plus 4.5dp, outside them.
        if (log.isFasted) {
            // Fasted: ring just outside the prayer dots
            drawCircle(color = BrandDeepTeal.copy(alpha = contentAlpha), radius = ringR + 4.5.dp.toPx(),
                center = Offset(cx, cy), style = Stroke(2.dp.toPx()))
        }

        // ── today amber disc ──────────────────────────────────────────────────
        if (log.isToday) {
            // For w = 40px the disc radius is 8.4px, while each dot's inner edge is at 13.4 − 2.88
            // = 10.52px, so the disc fits inside the dots.
            drawCircle(
                color  = CellAmberDisc,
                radius = w * 0.21f,
                center = Offset(cx, cy),
            )
        }

        // ── prayer dots: filled=TEAL, empty=subtle ────────────────────────────
        val dotAnglesDeg = doubleArrayOf(-90.0, -18.0, 54.0, 126.0, 198.0)
        // The five angles are 72° apart and start at the top (−90°); because screen y points down,
        // rising angles step clockwise and the dots form a pentagon.
        val dotR = w * 0.072f
        // Dots fill in array order, so a prayerCount of 3 fills the top dot and the next two
        // clockwise; 5 or more fills all, and 0 fills none.
        dotAnglesDeg.forEachIndexed { i, angleDeg ->
            val rad = Math.toRadians(angleDeg)
            val dx  = cx + ringR * cos(rad).toFloat()
            val dy  = cy + ringR * sin(rad).toFloat()
            drawCircle(
                color  = if (i < log.prayerCount) BrandDeepTeal.copy(alpha = contentAlpha) else CellEmptyDot.copy(alpha = contentAlpha),
                radius = dotR,
                center = Offset(dx, dy),
            )
        }

        // ── forbidden-day X ───────────────────────────────────────────────────
        if (log.isForbiddenDay) {
            // Each stroke starts 22% of the width in from a corner and is drawn last, so the X
            // crosses over the dots; it is not dimmed for future days.
            val pad = w * 0.22f; val lw = 1.dp.toPx()
            drawLine(color = CellForbiddenX, start = Offset(pad, pad),     end = Offset(w - pad, h - pad), strokeWidth = lw)
            drawLine(color = CellForbiddenX, start = Offset(w - pad, pad), end = Offset(pad, h - pad),     strokeWidth = lw)
        }
    }
}

@Composable
private fun CalendarDayCellNumbers(log: ConsolidatedDayLog) {
    // Deep/flooding haidh (flowIntensity >= 2): day number in warm white for contrast on red
    val isDeepHaidh = log.isHaidh && (log.flowIntensity ?: -1) >= 2
    // Order sets precedence: future beats today, and today beats deep haidh.
    val dayNumColor = when {
        log.isFuture  -> CellFutureNum
        log.isToday   -> BrandDeepTeal
        isDeepHaidh   -> CellDeepHaidhFg
        else          -> CellBodyText
    }
    // Today has no special Hijri color, and deep haidh is checked before plain haidh.
    val hijNumColor = when {
        log.isFuture  -> CellFutureHij
        isDeepHaidh   -> CellDeepHaidhHij
        log.isHaidh   -> CellHijriHaidh
        else          -> CellHijriDef
    }
    // The column fills the cell and centres both lines over the canvas.
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text = "${log.gregorianDay}", color = dayNumColor, fontSize = 13.sp,
            fontWeight = if (log.isToday) FontWeight.SemiBold else FontWeight.Normal,
            textAlign = TextAlign.Center, lineHeight = 13.sp)
        Text(text = "${log.hijriDay}", color = hijNumColor, fontSize = 9.sp,
            textAlign = TextAlign.Center, lineHeight = 10.sp)
    }
}

/**
 * Levels 0 to 3 get rising opacity; null or any other value falls back to 0.12, which is lighter
 * than level 0.
 */
private fun haidhFillAlpha(intensity: Int?) = when (intensity) { 0 -> 0.16f; 1 -> 0.28f; 2 -> 0.45f; 3 -> 0.62f; else -> 0.12f }
