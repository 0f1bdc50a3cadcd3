/*
 * Draws a static legend card that explains the calendar's day-cell markings, pairing each small
 * hand-drawn icon with a localized label. CalendarLegendCard lays out a caption and three rows,
 * handing each pair of LegendIcon values and strings to LegendRow. LegendRow splits its row into
 * two equal halves and calls LegendCell for each icon. LegendCell paints every icon on a Canvas
 * from the same five-dot ring geometry, varying only how many dots are filled and which
 * background, outline or ring is added. No state is held, so the card renders the same on every
 * recomposition.
 */
package app.rendatec

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.cos
import kotlin.math.sin

// ── Brand palette ─────────────────────────────────────────────────────────

private val CardCream         = Color(0xFFFFFBF0)   // warm cream — slightly off-white
/**
 * Shared text color for the caption and every entry label, so changing it recolors all legend text
 * at once.
 */
private val SubtleStatic      = Color(0xFF6B7A76)

// Empty ring dot color (neutral gray)
private val EmptyDotColor     = Color(0x66B5B5B5)

// Cell background tints for "Today" and "Haidh" legend chips
private val HaidhCellBg       = Color(0x1FCD5060)   // faint warm tint
private val AmberCellBg       = Color(0x55E8A23B)   // faint amber
/**
 * Painted over AmberCellBg in the Today icon. Compose reads the Long as ARGB, and this alpha byte
 * is higher than the cell fill's, so the centre reads darker.
 */
private val AmberCellDisc     = Color(0x99E8A23B)   // slightly stronger inside accent

/**
 * Legend card explaining the calendar's day-cell icons: a caption above rows
 * of two entries each.
 */
@Composable
fun CalendarLegendCard(
    modifier: Modifier = Modifier
) {
    // The caller's modifier is extended rather than replaced, so callers can add padding or
    // placement while the card still spans the full width. Zero elevation keeps it flat on the
    // cream fill.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = CardCream),
        elevation = CardDefaults.cardElevation(0.dp)
    ) {
        Column(modifier = Modifier.padding(horizontal = 13.dp, vertical = 11.dp)) {
            Text(
                stringResource(R.string.plan_legend_title),
                color = SubtleStatic,
                fontSize = 10.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 0.05.sp,
            )

            // 10dp breathing room between the legend caption and the
            // first icon row.
            Spacer(Modifier.height(10.dp))

            // Single legend grid: 3 rows × 2 cols.
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The first icon and label of each call go in the left half and the second in the
                // right, so argument order decides the columns: all prayers beside partial, fasted
                // beside sunnah, today beside haidh.
                LegendRow(LegendIcon.ALL_PRAYERS, stringResource(R.string.plan_legend_all_prayers), LegendIcon.PARTIAL, stringResource(R.string.plan_legend_partial_prayers))
                LegendRow(LegendIcon.FASTED, stringResource(R.string.plan_legend_fasted), LegendIcon.SUNNAH, stringResource(R.string.plan_legend_sunnah))
                LegendRow(LegendIcon.TODAY, stringResource(R.string.plan_legend_today), LegendIcon.HAIDH, stringResource(R.string.plan_legend_haidh))
            }
        }
    }
}

/** 34 dp Canvas icon for one legend entry. */
@Composable
private fun LegendCell(icon: LegendIcon) {
    // size(34.dp) followed by padding(1.dp) leaves a 32 dp drawing area, so `size` below is 32 dp
    // in pixels. The 1 dp inset gives room for outline strokes that reach past the area's edge.
    Canvas(modifier = Modifier.size(34.dp).padding(1.dp)) {
        val cx = size.width / 2f
        val cy = size.height / 2f
        val cornerPx = 5.dp.toPx()
        // In dp for the 32 dp area, the orbit is 10.72 and the dot radius 2.4. The outermost dot
        // edge therefore sits 13.12 dp from the centre, inside the 16 dp half-width.
        val ringRadius = size.width * 0.335f   // ring orbit radius
        val dotRadius = size.width * 0.075f   // dot radius

        // The five angles are 72° apart, starting at -90°. Canvas y grows downward, so index 0 is
        // the top dot and the rest go clockwise: upper right, lower right, lower left, upper left.
        // The `i < n` checks below fill the first n dots in this order.
        val angles = doubleArrayOf(-90.0, -18.0, 54.0, 126.0, 198.0)

        when (icon) {
            LegendIcon.ALL_PRAYERS -> {
                // All 5 teal dots
                for (i in 0 until 5) {
                    val rad = Math.toRadians(angles[i])
                    val dx = cx + cos(rad).toFloat() * ringRadius
                    val dy = cy + sin(rad).toFloat() * ringRadius
                    drawCircle(BrandDeepTeal, dotRadius, Offset(dx, dy))
                }
            }
            // The ring is drawn before the dots so they paint over it. Its radius is 3 dp past the
            // orbit (13.72 dp), and with the 2 dp stroke its outer edge reaches 14.72 dp, still
            // inside the 16 dp half-width.
            LegendIcon.FASTED -> {
                // All 5 teal dots + teal ring signalling "fasted"
                drawCircle(
                    BrandDeepTeal, ringRadius + 3.dp.toPx(), Offset(cx, cy),
                    style = Stroke(width = 2.dp.toPx())
                )
                for (i in 0 until 5) {
                    val rad = Math.toRadians(angles[i])
                    val dx = cx + cos(rad).toFloat() * ringRadius
                    val dy = cy + sin(rad).toFloat() * ringRadius
                    drawCircle(BrandDeepTeal, dotRadius, Offset(dx, dy))
                }
            }
            // The outline is stroked on the exact edge of the drawing area. Half of the 2 dp
            // stroke therefore extends outward into the 1 dp padding.
            LegendIcon.SUNNAH -> {
                // Aqua outline rect border; 2 teal dots (top + right) + 3 empty dots
                drawRoundRect(
                    color = BrandGlowAqua,
                    topLeft = Offset.Zero,
                    size = Size(size.width, size.height),
                    cornerRadius = CornerRadius(cornerPx),
                    style = Stroke(width = 2.dp.toPx())
                )
                for (i in 0 until 5) {
                    val rad = Math.toRadians(angles[i])
                    val dx = cx + cos(rad).toFloat() * ringRadius
                    val dy = cy + sin(rad).toFloat() * ringRadius
                    // Only indices 0 and 1 are filled (the top and upper-right dots); the other
                    // three stay gray.
                    val c = if (i < 2) BrandDeepTeal else EmptyDotColor
                    drawCircle(c, dotRadius, Offset(dx, dy))
                }
            }
            LegendIcon.PARTIAL -> {
                // 3 of 5 teal dots, no ring
                for (i in 0 until 5) {
                    val rad = Math.toRadians(angles[i])
                    val dx = cx + cos(rad).toFloat() * ringRadius
                    val dy = cy + sin(rad).toFloat() * ringRadius
                    // This fills the top, upper-right and lower-right dots and leaves the two on
                    // the left gray.
                    val c = if (i < 3) BrandDeepTeal else EmptyDotColor
                    drawCircle(c, dotRadius, Offset(dx, dy))
                }
            }
            LegendIcon.HAIDH -> {
                // Faint warm background; 1 teal dot at top, no ring
                drawRoundRect(
                    color = HaidhCellBg,
                    topLeft = Offset.Zero,
                    size = Size(size.width, size.height),
                    cornerRadius = CornerRadius(cornerPx)
                )
                for (i in 0 until 5) {
                    val rad = Math.toRadians(angles[i])
                    val dx = cx + cos(rad).toFloat() * ringRadius
                    val dy = cy + sin(rad).toFloat() * ringRadius
                    // Only index 0, the top dot, is filled.
                    val c = if (i < 1) BrandDeepTeal else EmptyDotColor
                    drawCircle(c, dotRadius, Offset(dx, dy))
                }
            }
            // Layers go in draw order: full amber fill, then a disc of 6.72 dp radius (0.21 × 32),
            // then the dots. The dots' inner edges sit at 8.32 dp (10.72 − 2.4), so the disc never
            // touches them.
            LegendIcon.TODAY -> {
                // Amber background; 3 teal dots
                drawRoundRect(
                    color = AmberCellBg,
                    topLeft = Offset.Zero,
                    size = Size(size.width, size.height),
                    cornerRadius = CornerRadius(cornerPx)
                )
                // Stronger amber disc in the centre
                drawCircle(
                    color = AmberCellDisc,
                    radius = size.width * 0.21f,
                    center = Offset(cx, cy)
                )
                for (i in 0 until 5) {
                    val rad = Math.toRadians(angles[i])
                    val dx = cx + cos(rad).toFloat() * ringRadius
                    val dy = cy + sin(rad).toFloat() * ringRadius
                    // This is the same three-of-five fill as PARTIAL, so the Today icon differs
                    // from it only by its amber backdrop.
                    val c = if (i < 3) BrandDeepTeal else EmptyDotColor
                    drawCircle(c, dotRadius, Offset(dx, dy))
                }
            }
        }
    }
}

/**
 * Renders one row of the legend card: two equal-width flex cells.
 * Each cell = 34 dp icon + 11 sp label wrapping inside the slot.
 * `weight(1f)` on each cell forces equal half-card-width slots.
 */
@Composable
private fun LegendRow(
    leftIcon: LegendIcon,
    leftLabel: String,
    rightIcon: LegendIcon,
    rightLabel: String
) {
    // The 8 dp gap between halves is taken out first, then weight splits the rest evenly. Top
    // alignment keeps both halves level when one label wraps onto more lines than the other.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            LegendCell(icon = leftIcon)
            // The label has no weight or maxLines, so it takes the width left after the 34 dp icon
            // and 8 dp gap and wraps there. CenterVertically then centres the icon against the
            // whole wrapped block.
            Text(
                text = leftLabel,
                color = SubtleStatic,
                fontSize = 11.sp
            )
        }
        // This mirrors the left half exactly, so a spacing or style change must be made in both
        // halves to keep the columns matching.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            LegendCell(icon = rightIcon)
            Text(
                text = rightLabel,
                color = SubtleStatic,
                fontSize = 11.sp
            )
        }
    }
}
