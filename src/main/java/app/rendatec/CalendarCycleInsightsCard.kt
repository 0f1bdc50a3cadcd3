/*
 * Renders a cream card that summarizes cycle predictions: a titled header, then a body that picks
 * one state from the logged-date count, the current period status and the supplied
 * CyclePrediction. CalendarCycleInsightsCard decides whether anything is drawn at all.
 * CycleInsightsBody chooses between empty-state messages and insight rows, which InsightRow,
 * DividerLine and EmptyState draw. Dates arrive as dash-separated year-month-day string keys;
 * parseKey splits them, and the format helpers turn them into locale-aware text, leaving out the
 * year when it matches the current one. Relative wording for the next period takes today's key and
 * the day difference from CalendarCycleDetector.
 */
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

/**
 * These colors are constants, not theme colors, so the card keeps the same cream background and
 * text tones whatever theme surrounds it.
 */
private val CardCream = Color(0xFFFFFBF0)
private val BodyTextStatic = Color(0xFF1F2A28)
private val SubtleStatic = Color(0xFF6B7A76)
/**
 * Public entry point that draws the header and delegates the content to CycleInsightsBody, passing
 * the three toggles through so each row is decided separately.
 */
@Composable
fun CalendarCycleInsightsCard(
    haidhFeatureOn: Boolean,
    cyclePredictionsOn: Boolean,
    fertileWindowOn: Boolean,
    ovulationOn: Boolean,
    prediction: CyclePrediction,
    isCurrentlyHaidh: Boolean,
    currentPeriodDay: Int?,
    haidhDateCount: Int,
    modifier: Modifier = Modifier,
) {
    if (!haidhFeatureOn) return
    // With all three toggles off there would be no rows to draw, so the card is skipped entirely,
    // even when haidh data exists.
    val anyToggleOn = cyclePredictionsOn || fertileWindowOn || ovulationOn
    if (!anyToggleOn) return

    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = CardCream),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Header icon: a 26 dp rounded square whose tinted background is painted by the
                // Canvas below, with the flower emoji centered on top.
                Box(
                    modifier = Modifier
                        .size(26.dp)
                        .clip(RoundedCornerShape(7.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    Box(
                        modifier = Modifier
                            .matchParentSize()
                            .clip(RoundedCornerShape(7.dp)),
                    )
                    // Fills the box with HaidhRose at 16 percent alpha, using the same 7 dp corner
                    // radius as the clip so the tint follows the box outline.
                    Canvas(modifier = Modifier.matchParentSize()) {
                        drawRoundRect(
                            color = HaidhRose.copy(alpha = 0.16f),
                            cornerRadius = CornerRadius(7.dp.toPx()),
                        )
                    }
                    Text("🌸", fontSize = 14.sp)
                }
                Spacer(Modifier.width(9.dp))
                Text(
                    text = stringResource(R.string.plan_cycle_insights_title),
                    color = BodyTextStatic,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 0.03.sp,
                )
            }
            Spacer(Modifier.height(10.dp))
            CycleInsightsBody(
                cyclePredictionsOn = cyclePredictionsOn,
                fertileWindowOn = fertileWindowOn,
                ovulationOn = ovulationOn,
                prediction = prediction,
                isCurrentlyHaidh = isCurrentlyHaidh,
                currentPeriodDay = currentPeriodDay,
                haidhDateCount = haidhDateCount,
            )
        }
    }
}

@Composable
private fun CycleInsightsBody(
    cyclePredictionsOn: Boolean,
    fertileWindowOn: Boolean,
    ovulationOn: Boolean,
    prediction: CyclePrediction,
    isCurrentlyHaidh: Boolean,
    currentPeriodDay: Int?,
    haidhDateCount: Int,
) {
    // Branches are checked top to bottom, so their order sets priority: no logged dates wins over
    // everything, an ongoing period hides all predictions, and only after that are zero valid
    // intervals and a missing next start reported.
    when {
        haidhDateCount == 0 -> {
            EmptyState(stringResource(R.string.plan_cycle_empty_no_logs))
        }
        isCurrentlyHaidh -> {
            // A null period day falls back to 1, so an ongoing period always shows a day number.
            val day = currentPeriodDay ?: 1
            InsightRow(
                label = stringResource(R.string.plan_cycle_label_currently),
                value = stringResource(R.string.plan_cycle_day_n_of_period, day),
            )
        }
        prediction.validIntervalCount == 0 -> {
            EmptyState(stringResource(R.string.plan_cycle_empty_insufficient))
        }
        // Reached only when at least one valid interval exists, so a null next start here shows
        // the overdue message rather than the insufficient-data one.
        prediction.nextPeriodStart == null -> {
            EmptyState(stringResource(R.string.plan_cycle_empty_overdue))
        }
        else -> {
            // Each of the three rows has its own gate, so this branch can draw anywhere from zero
            // to three rows plus the summary.
            if (cyclePredictionsOn) {
                InsightRow(
                    label = stringResource(R.string.plan_cycle_label_next_period),
                    value = formatRelativeDate(prediction.nextPeriodStart!!),
                )
            }
            if (fertileWindowOn && prediction.predictedFertileStart != null && prediction.predictedFertileEnd != null) {
                // A divider is drawn only when the next-period row sits above, so the first
                // visible row never starts with a line.
                if (cyclePredictionsOn) DividerLine()
                InsightRow(
                    label = stringResource(R.string.plan_cycle_label_fertile_window),
                    value = formatDateRange(prediction.predictedFertileStart, prediction.predictedFertileEnd),
                )
            }
            // For example, with predictions off, both fertile ends known with that toggle on, and
            // ovulation on, exactly one divider appears, between the fertile and ovulation rows.
            if (ovulationOn && prediction.predictedOvulationDate != null) {
                // The divider separates this row from whichever row was drawn above it.
                val fertileRowShown = fertileWindowOn && prediction.predictedFertileStart != null && prediction.predictedFertileEnd != null
                if (cyclePredictionsOn || fertileRowShown) DividerLine()
                InsightRow(
                    label = stringResource(R.string.plan_cycle_label_ovulation),
                    value = formatAbsoluteDate(prediction.predictedOvulationDate),
                )
            }
            // The summary needs at least two valid intervals; with exactly one, the rows still
            // render but no cycle count or confidence text appears.
            if (prediction.validIntervalCount >= 2) {
                Spacer(Modifier.height(10.dp))
                Text(
                    text = stringResource(
                        R.string.plan_cycle_summary,
                        prediction.cycleCount,
                        confidenceLabel(prediction.confidence),
                    ),
                    color = SubtleStatic,
                    fontSize = 10.sp,
                    fontStyle = FontStyle.Italic,
                )
            }
        }
    }
}

/**
 * A half-dp line at 15 percent of the subtle color, with one dp of vertical padding on each side.
 */
@Composable
private fun DividerLine() {
    HorizontalDivider(
        modifier = Modifier.padding(vertical = 1.dp),
        color = SubtleStatic.copy(alpha = 0.15f),
        thickness = 0.5.dp,
    )
}

/**
 * Italic muted text used for every state that shows a message instead of insight rows.
 */
@Composable
private fun EmptyState(text: String) {
    Text(
        text = text,
        color = SubtleStatic,
        fontSize = 12.sp,
        fontStyle = FontStyle.Italic,
        lineHeight = 17.sp,
    )
}

/**
 * SpaceBetween on a full-width row pushes the label to the start and the value to the end.
 */
@Composable
private fun InsightRow(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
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

/**
 * Maps a numeric confidence to one of three localized words: below 50 is low, 50 through 74 is
 * medium, and 75 or more is high; for instance, 60 yields medium.
 */
@Composable
fun confidenceLabel(confidence: Int): String {
    return when {
        confidence < 50 -> stringResource(R.string.plan_cycle_confidence_low)
        confidence < 75 -> stringResource(R.string.plan_cycle_confidence_medium)
        else -> stringResource(R.string.plan_cycle_confidence_high)
    }
}

private fun formatAbsoluteDate(dateKey: String): String {
    // An unparseable key is returned unchanged, so the row still shows something.
    val (year, month, day) = parseKey(dateKey) ?: return dateKey
    // The month is decremented because Calendar months are zero-based.
    val cal = GregorianCalendar(year, month - 1, day)
    // The current year is read again on each call, from the default time zone.
    val currentYear = GregorianCalendar.getInstance().get(Calendar.YEAR)
    // A date in the current year shows weekday, day and short month; any other year adds the
    // four-digit year.
    val pattern = if (year == currentYear) "EEE d MMM" else "EEE d MMM yyyy"
    val sdf = SimpleDateFormat(pattern, Locale.getDefault())
    return sdf.format(cal.time)
}

private fun formatDateRange(startKey: String, endKey: String): String {
    // If either key fails to parse, both raw keys are joined with a dash instead.
    val (sy, sm, sd) = parseKey(startKey) ?: return "$startKey – $endKey"
    val (ey, em, ed) = parseKey(endKey) ?: return "$startKey – $endKey"
    val currentYear = GregorianCalendar.getInstance().get(Calendar.YEAR)
    // Only the short month name comes from the formatter; days and years are inserted as plain
    // integers.
    val sdf = SimpleDateFormat("MMM", Locale.getDefault())

    val startMonth = sdf.format(GregorianCalendar(sy, sm - 1, sd).time)
    val endMonth = sdf.format(GregorianCalendar(ey, em - 1, ed).time)

    // Cases narrow from widest to narrowest: different years show both years, a shared non-current
    // year appears once at the end, and within the current year a shared month is written once.
    // For example, day 28 to day 3 of the following month in the current year gives "28 <start
    // month> – 3 <end month>".
    return when {
        sy != ey -> "$sd $startMonth $sy – $ed $endMonth $ey"
        sy != currentYear -> "$sd $startMonth – $ed $endMonth $sy"
        sm == em -> "$sd – $ed $startMonth"
        else -> "$sd $startMonth – $ed $endMonth"
    }
}

@Composable
private fun formatRelativeDate(dateKey: String): String {
    val today = CalendarCycleDetector.todayKey()
    val daysFromNow = CalendarCycleDetector.daysBetween(today, dateKey)
    val absolute = formatAbsoluteDate(dateKey)
    return when {
        daysFromNow <= 0 -> stringResource(R.string.plan_cycle_relative_today)
        daysFromNow == 1 -> stringResource(R.string.plan_cycle_relative_tomorrow, absolute)
        else -> stringResource(R.string.plan_cycle_relative_in_days, daysFromNow, absolute)
    }
}

/**
 * Accepts only keys that split on dashes into exactly three integer parts, returned as year, month
 * and day. Anything else, such as a two-part key or a non-numeric part, yields null, and the
 * callers fall back to the raw text.
 */
private fun parseKey(dateKey: String): Triple<Int, Int, Int>? {
    val parts = dateKey.split("-")
    if (parts.size != 3) return null
    val y = parts[0].toIntOrNull() ?: return null
    val m = parts[1].toIntOrNull() ?: return null
    val d = parts[2].toIntOrNull() ?: return null
    return Triple(y, m, d)
}
