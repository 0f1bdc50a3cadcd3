package app.rendatec

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Fixed literal colours so the card keeps its look regardless of the theme.
private val CardCream = Color(0xFFFFFBF0)
private val BodyTextStatic = Color(0xFF1F2A28)
private val SubtleStatic = Color(0xFF6B7A76)

/**
 * Read-only glance at the saved cycle history — a dusty-rose sparkline of cycle
 * lengths above three quiet stats (average / range / cycles counted).
 *
 *  - Empty (<2 saved cycles, or none with a length): a faint dotted baseline + a short note instead of
 *    a stats grid — no fake lengths are invented.
 *  - Sparse (2–4 cycle lengths): the chart + stats still render, followed by a
 *    soft "limited history" note.
 *  - Otherwise: the chart + stats plus a confidence note when [confidence] > 0.
 *
 * @param haidhFeatureOn     the haidh-track feature flag.
 * @param historyChartOn     the history chart switch.
 * @param cycles             the saved [Cycle] history.
 * @param averageCycleLength the average cycle length shown in the stats.
 * @param confidence         the confidence level used for the closing note.
 */
@Composable
fun CalendarHistoryChartCard(
    haidhFeatureOn: Boolean,
    historyChartOn: Boolean,
    cycles: List<Cycle>,
    averageCycleLength: Int,
    confidence: Int,
    modifier: Modifier = Modifier,
) {
    // The feature flag comes first: when it is off, nothing renders, whatever historyChartOn says.
    if (!haidhFeatureOn) return
    // When the switch is off, the card does not render at all.
    if (!historyChartOn) return

    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = CardCream),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
            // Header — rose icon tile + title.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(26.dp)
                        .clip(RoundedCornerShape(7.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    // The tinted tile is drawn on the canvas behind the emoji. The clip above
                    // keeps the tile inside the 7dp rounded corners.
                    Canvas(modifier = Modifier.matchParentSize()) {
                        drawRoundRect(
                            HaidhRose.copy(alpha = 0.16f),
                            cornerRadius = CornerRadius(7.dp.toPx()),
                        )
                    }
                    Text("🌸", fontSize = 14.sp)
                }
                Spacer(Modifier.width(9.dp))
                Text(
                    text = stringResource(R.string.plan_history_title),
                    color = BodyTextStatic,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 0.03.sp,
                )
            }
            Spacer(Modifier.height(10.dp))

            // Returning from the Column lambda still leaves the card and its header on screen;
            // only the chart and stats are replaced by the empty state.
            if (cycles.size < 2 || cycles.all { it.cycleLength == null }) {
                // Empty / sparse-empty: a dotted baseline, no fabricated numbers.
                EmptyHistoryState(cycleCount = cycles.count { it.cycleLength != null })
                return@Column
            }

            // Cycles without a cycleLength are dropped, so lengths can be shorter than cycles. The
            // plotted points, the range and the count shown all use this filtered list, never
            // cycles.size.
            val lengths = cycles.mapNotNull { it.cycleLength }

            // --- The sparkline: the cycle lengths in list order, left to right ---
            Sparkline(values = lengths)

            Spacer(Modifier.height(10.dp))
            HorizontalDivider(color = SubtleStatic.copy(alpha = 0.15f), thickness = 0.5.dp)
            Spacer(Modifier.height(6.dp))

            // --- Quiet stat rows, all derived from the same saved list ---
            HistoryStats(
                lengths = lengths,
                averageCycleLength = averageCycleLength,
                cycleCount = lengths.size,
            )

            // Thin history (2–4 lengths) gets a "limited" note; otherwise the
            // confidence note is shown when there is any confidence.
            if (lengths.size in 2..4) {
                Spacer(Modifier.height(8.dp))
                Text(
                    text = stringResource(R.string.plan_history_limited),
                    color = SubtleStatic,
                    fontSize = 10.sp,
                    fontStyle = FontStyle.Italic,
                )
            } else if (confidence > 0) {
                Spacer(Modifier.height(8.dp))
                Text(
                    text = stringResource(R.string.plan_history_conf_suffix, confidenceLabel(confidence)),
                    color = SubtleStatic,
                    fontSize = 10.sp,
                    fontStyle = FontStyle.Italic,
                )
            }
        }
    }
}

/** Fewer than two saved cycles: a faint dotted baseline and one plain sentence. */
@Composable
private fun EmptyHistoryState(cycleCount: Int) {
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
    ) {
        val w = size.width
        val h = size.height
        // Same 6dp side padding as the sparkline, so the empty baseline lines up with where a
        // chart would start and end.
        val pad = 6.dp.toPx()
        val midY = h / 2f
        val dash = 6.dp.toPx()
        val gap = 4.dp.toPx()
        var x = pad
        // Dashes step by dash + gap (10dp) from pad. The last dash is cut at w - pad, so the line
        // never runs into the right padding.
        while (x < w - pad) {
            drawLine(
                color = SubtleStatic.copy(alpha = 0.25f),
                start = Offset(x, midY),
                end = Offset((x + dash).coerceAtMost(w - pad), midY),
                strokeWidth = 1.5.dp.toPx(),
                cap = StrokeCap.Round,
            )
            x += dash + gap
        }
    }
    Spacer(Modifier.height(10.dp))
    HorizontalDivider(color = SubtleStatic.copy(alpha = 0.15f), thickness = 0.5.dp)
    Spacer(Modifier.height(8.dp))
    Text(
        text = if (cycleCount == 0) {
            stringResource(R.string.plan_history_empty_none)
        } else {
            stringResource(R.string.plan_history_empty_one)
        },
        color = SubtleStatic,
        fontSize = 12.sp,
        fontStyle = FontStyle.Italic,
        lineHeight = 17.sp,
    )
}

/** The three quiet figures beneath the sparkline. */
@Composable
private fun HistoryStats(
    lengths: List<Int>,
    averageCycleLength: Int,
    cycleCount: Int,
) {
    val minLen = lengths.min()
    val maxLen = lengths.max()
    // When every length is the same, the range collapses to a single days value instead of showing
    // the same number twice.
    val range = if (minLen == maxLen) {
        stringResource(R.string.plan_history_days_unit, minLen)
    } else {
        stringResource(R.string.plan_history_range_unit, minLen, maxLen)
    }
    Column {
        // The average comes from the caller, not from lengths, so it need not match the plotted
        // values.
        StatRow(label = stringResource(R.string.plan_history_stat_average), value = stringResource(R.string.plan_history_days_unit, averageCycleLength))
        StatRow(label = stringResource(R.string.plan_history_stat_range), value = range)
        StatRow(label = stringResource(R.string.plan_history_stat_count), value = cycleCount.toString())
    }
}

/**
 * Draws the cycle lengths as a soft, closed sparkline: a dusty-rose area
 * fill under a thin rose trend line, with each point dotted and the latest
 * emphasised.
 */
@Composable
private fun Sparkline(values: List<Int>) {
    // With no values there is nothing to scale, so no canvas is laid out at all.
    if (values.isEmpty()) return
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
        onDraw = {
            val w = size.width
            val h = size.height
            val pad = 6.dp.toPx()
            val dotPad = 8.dp.toPx()
            val plotH = h - 2f * dotPad

            val minV = values.min().toFloat()
            val maxV = values.max().toFloat()
            // Auto-scale to the spread, with a small floor so a flat run
            // doesn't divide by zero and a single-value series still draws.
            val lo = minV - 1f
            val hi = maxV + 1f
            val span = (hi - lo).coerceAtLeast(3f)

            val n = values.size
            val stepX = if (n > 1) (w - 2f * pad) / (n - 1) else 0f

            fun xAt(i: Int) = pad + i * stepX
            fun yAt(v: Int) = dotPad + plotH * (1f - ((v - lo) / span))

            val pts = values.mapIndexed { i, v -> Offset(xAt(i), yAt(v)) }

            // Soft area fill under the line, closed to the floor.
            val area = Path().apply {
                // The fill starts and ends at the plot floor (h - dotPad), not the canvas bottom,
                // so the area sits inside the same band the dots use.
                moveTo(pts.first().x, h - dotPad)
                pts.forEach { lineTo(it.x, it.y) }
                lineTo(pts.last().x, h - dotPad)
                close()
            }
            drawPath(area, HaidhRose.copy(alpha = 0.10f))

            // The thin trend line.
            val line = Path().apply {
                moveTo(pts.first().x, pts.first().y)
                pts.drop(1).forEach { lineTo(it.x, it.y) }
            }
            drawPath(
                line,
                color = HaidhRose.copy(alpha = 0.85f),
                style = Stroke(
                    width = 2.dp.toPx(),
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round,
                ),
            )

            // Dots — small on every point, a touch larger on the latest.
            val dotR = 2.5.dp.toPx()
            val lastR = 4.dp.toPx()
            pts.forEachIndexed { i, p ->
                val isLast = i == pts.lastIndex
                drawCircle(
                    color = HaidhRose,
                    radius = if (isLast) lastR else dotR,
                    center = p,
                )
                if (isLast) {
                    // The halo is drawn after the solid dot, so its 0.18-alpha rose lies over the
                    // dot as well as around it.
                    drawCircle(
                        color = HaidhRose.copy(alpha = 0.18f),
                        radius = lastR + 3.dp.toPx(),
                        center = p,
                    )
                }
            }
        },
    )
}

/**
 * One label/value line; SpaceBetween pins the label left and the value right.
 */
@Composable
private fun StatRow(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(
            text = label,
            color = SubtleStatic,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
        )
        Text(
            text = value,
            color = BodyTextStatic,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
