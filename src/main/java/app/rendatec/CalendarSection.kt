/*
 * Draws a month calendar card with a header (previous/next arrows, month label and a second
 * label), a Sunday-to-Saturday weekday row, a day grid built from a flat list of cells, and an
 * animated detail panel for the selected day. CalendarSection finds the selected day by matching
 * selectedDateKey against the Day cells, then hands that log to DayDetailPanel. The panel picks
 * its message and buttons by priority: forbidden, then haidh, then future, then a regular day, and
 * adds flow and symptom sections when their option flags allow. None of these composables store
 * selection or log state; every tap is reported through a callback, and a change shows only when
 * the caller passes new cells, a new selectedDateKey or new flags. The only remembered value is
 * the formatted Gregorian date, keyed on the day's dateKey.
 */
package app.rendatec

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.Locale

// Design tokens for the section card.
private val CardCream = Color(0xFFFFFBF0)
/**
 * DayPanelCream fills only the detail panel Surface, while CardCream fills the outer card.
 */
private val DayPanelCream = Color(0xFFFAF3DC)
/**
 * BodyTextStatic is the primary text colour and also the tint of an enabled month arrow.
 */
private val BodyTextStatic = Color(0xFF1F2A28)
/**
 * SubtleStatic is used for secondary text and labels, and at reduced alpha for disabled arrows and
 * unselected symptom chip borders.
 */
private val SubtleStatic = Color(0xFF6B7A76)
/**
 * ChipUnselectedBg is the shared unselected fill for both FlowPill and SymptomChip.
 */
private val ChipUnselectedBg = Color(0xFFFFFFFF)

/**
 * Stateless month card. cells is read in order and cut into rows of seven, so the caller must
 * supply any leading or trailing padding entries for weekday alignment. The flow and symptom
 * callbacks default to no-ops, so those taps do nothing unless the caller passes handlers.
 */
@Composable
fun CalendarSection(
    cells: List<CalendarCellEntry>,
    selectedDateKey: String?,
    monthLabel: String,
    hijriHeaderLabel: String,
    canGoPrevious: Boolean,
    canGoNext: Boolean,
    onPreviousMonth: () -> Unit,
    onNextMonth: () -> Unit,
    onSelectDay: (ConsolidatedDayLog) -> Unit,
    onToggleFast: (ConsolidatedDayLog) -> Unit,
    onToggleHaidh: (ConsolidatedDayLog) -> Unit,
    haidhFeatureOn: Boolean,
    flowOptionOn: Boolean = false,
    symptomOptionOn: Boolean = false,
    onUpdateFlow: (String, Int?) -> Unit = { _, _ -> },
    onToggleSymptom: (String, String) -> Unit = { _, _ -> },
    modifier: Modifier = Modifier
) {
    // Recomputed on every recomposition. If selectedDateKey is null or matches no Day cell (for
    // example a key from another month), this is null and the detail panel hides. If several Day
    // cells share a key, the first one wins.
    val selectedLog = cells.filterIsInstance<CalendarCellEntry.Day>()
        .firstOrNull { it.log.dateKey == selectedDateKey }?.log

    // The card fills the width it is given, and the caller's modifier is applied before
    // fillMaxWidth.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = CardCream),
        // Flat card: no elevation shadow.
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 11.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // --- Month navigation header ---
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // When canGoPrevious is false, the button is disabled and onPreviousMonth cannot
                // fire, so the caller controls how far back the user can navigate.
                IconButton(
                    onClick = onPreviousMonth,
                    enabled = canGoPrevious,
                    modifier = Modifier.size(36.dp)
                ) {
                    // Because the tint is set explicitly, IconButton's own disabled content colour
                    // does not apply, so the dimmed 35% alpha is chosen here from canGoPrevious.
                    Icon(
                        imageVector = Icons.Default.ChevronLeft,
                        contentDescription = stringResource(R.string.plan_section_prev_month),
                        tint = if (canGoPrevious) BodyTextStatic else SubtleStatic.copy(alpha = 0.35f)
                    )
                }
                // weight(1f) makes the label column take all width between the two 36dp buttons,
                // which keeps both labels centred over the grid.
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = monthLabel,
                        color = BodyTextStatic,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        text = hijriHeaderLabel,
                        color = SubtleStatic,
                        fontSize = 11.sp
                    )
                }
                // Mirrors the previous-month button. canGoNext both disables the click and selects
                // the dimmed tint below.
                IconButton(
                    onClick = onNextMonth,
                    enabled = canGoNext,
                    modifier = Modifier.size(36.dp)
                ) {
                    // The explicit tint overrides the disabled colour, as with the left arrow.
                    Icon(
                        imageVector = Icons.Default.ChevronRight,
                        contentDescription = stringResource(R.string.plan_section_next_month),
                        tint = if (canGoNext) BodyTextStatic else SubtleStatic.copy(alpha = 0.35f)
                    )
                }
            }
            Spacer(modifier = Modifier.height(8.dp))

            // --- Day-of-week header (Sun-Sat) ---
            val weekdays = listOf(
                stringResource(R.string.plan_dow_sun), stringResource(R.string.plan_dow_mon),
                stringResource(R.string.plan_dow_tue), stringResource(R.string.plan_dow_wed),
                stringResource(R.string.plan_dow_thu), stringResource(R.string.plan_dow_fri),
                stringResource(R.string.plan_dow_sat)
            )
            // Each weekday label gets weight(1f), the same as each grid cell, so the headers line
            // up with the seven columns. The cells list must therefore start on Sunday.
            Row(modifier = Modifier.fillMaxWidth()) {
                weekdays.forEach { dow ->
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = dow,
                            color = SubtleStatic,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(4.dp))

            // --- Day grid: the flat `cells` list grouped into 7-wide rows. ---
            cells.chunked(7).forEach { weekCells ->
                Row(modifier = Modifier.fillMaxWidth()) {
                    // Only Day entries can be selected. Any other CalendarCellEntry variant is
                    // never highlighted, whatever selectedDateKey holds.
                    weekCells.forEach { cell ->
                        val isSelected = cell is CalendarCellEntry.Day &&
                            cell.log.dateKey == selectedDateKey
                        // The cell gets weight(1f) so each of the seven columns has equal width.
                        // Its click callback is forwarded unchanged to onSelectDay.
                        CalendarDayCell(
                            entry = cell,
                            isSelected = isSelected,
                            onClick = { log -> onSelectDay(log) },
                            modifier = Modifier.weight(1f)
                        )
                    }
                    // A short tail row still gets its remaining columns, so the grid
                    // stays 7 wide.
                    repeat(7 - weekCells.size) {
                        // Filler for a short final row. With 31 cells the chunks are 7,7,7,7,3, so
                        // the last row gets 4 empty boxes. aspectRatio(1f) gives each filler a
                        // height equal to its width.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .aspectRatio(1f)
                        )
                    }
                }
            }

            // --- Day detail panel: only when a real day is selected ---
            AnimatedVisibility(
                visible = selectedLog != null,
                enter = expandVertically() + fadeIn(),
                exit = shrinkVertically() + fadeOut()
            ) {
                // The Spacer is inside the animated content, so the gap above the panel expands
                // and collapses along with the panel.
                selectedLog?.let { log ->
                    Spacer(modifier = Modifier.height(10.dp))
                    DayDetailPanel(
                        log = log,
                        onToggleFast = onToggleFast,
                        onToggleHaidh = onToggleHaidh,
                        haidhFeatureOn = haidhFeatureOn,
                        flowOptionOn = flowOptionOn,
                        symptomOptionOn = symptomOptionOn,
                        onUpdateFlow = onUpdateFlow,
                        onToggleSymptom = onToggleSymptom
                    )
                }
            }
        }
    }
}

// --- The panel shown once a day is tapped: date header + pills + message and buttons. ---

@Composable
private fun DayDetailPanel(
    log: ConsolidatedDayLog,
    onToggleFast: (ConsolidatedDayLog) -> Unit,
    onToggleHaidh: (ConsolidatedDayLog) -> Unit,
    haidhFeatureOn: Boolean,
    flowOptionOn: Boolean,
    symptomOptionOn: Boolean,
    onUpdateFlow: (String, Int?) -> Unit,
    onToggleSymptom: (String, String) -> Unit
) {
    // Gregorian date header -- "Wednesday, June 4, 2025".
    val gregorianLabel = remember(log.dateKey) {
        // Formats with the device's default locale, so day and month names follow the system
        // language. The result is remembered per dateKey and rebuilt only when a different day is
        // shown.
        val df = SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.getDefault())
        // GregorianCalendar months are zero-based while gregorianMonth is treated as one-based, so
        // June (6) becomes 5 here.
        df.format(GregorianCalendar(log.gregorianYear, log.gregorianMonth - 1, log.gregorianDay).time)
    }
    // Plain concatenation of day, month name and year separated by spaces, built on every
    // recomposition without remember.
    val hijriLabel = "${log.hijriDay} ${log.hijriMonthName} ${log.hijriYear}"

    // This Surface has no explicit shadow setting, so it is set apart from the card only by its
    // shape and colour.
    Surface(
        shape = RoundedCornerShape(10.dp),
        color = DayPanelCream
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 13.dp, vertical = 12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = gregorianLabel,
                color = BodyTextStatic,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = hijriLabel,
                color = SubtleStatic,
                fontSize = 11.sp
            )

            // Fasted, sunnah reason, haidh and forbidden-day pills, in a FlowRow so they
            // wrap onto further lines.
            val hasPills = log.sunnahReasons.isNotEmpty() || log.isHaidh || log.isForbiddenDay || log.isFasted
            // This guard skips both the spacer and the FlowRow when none of the four pill sources
            // applies, so a plain day shows no empty pill row.
            if (hasPills) {
                Spacer(modifier = Modifier.height(8.dp))
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalArrangement = Arrangement.spacedBy(5.dp)
                ) {
                    // Pills appear in a fixed order: fasted, then each sunnah reason, then haidh,
                    // then the forbidden reason.
                    if (log.isFasted) {
                        Pill(
                            label = stringResource(R.string.plan_day_pill_fasted),
                            background = BrandDeepTeal,
                            foreground = Color(0xFFE8F6F3)
                        )
                    }
                    // Sunnah reasons are shown exactly as given, not looked up as string
                    // resources, so they arrive already localised.
                    log.sunnahReasons.forEach { reason ->
                        Pill(
                            label = reason,
                            background = BrandDeepTeal.copy(alpha = 0.13f),
                            foreground = BrandDeepTeal
                        )
                    }
                    if (log.isHaidh) {
                        Pill(
                            label = stringResource(R.string.plan_day_pill_haidh),
                            background = Color(0x1FCD5060),
                            foreground = Color(0xFFC2587A)
                        )
                    }
                    if (log.isForbiddenDay) {
                        // A forbidden day with a null forbiddenReason gets no forbidden pill.
                        log.forbiddenReason?.let { reason ->
                            Pill(
                                label = reason,
                                background = Color(0x1AB43232),
                                foreground = Color(0xFFB43232)
                            )
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(10.dp))

            // Message + button(s) -- varies by priority.
            when {
                // Branch order sets the priority. A day that is both forbidden and haidh takes
                // this branch, so it shows no haidh button, no flow section and no fast button,
                // only the message and the symptoms.
                log.isForbiddenDay -> {
                    Text(
                        text = stringResource(R.string.plan_day_msg_forbidden),
                        color = SubtleStatic,
                        fontSize = 11.sp,
                        fontStyle = FontStyle.Italic
                    )
                    // SymptomSection returns early unless symptomOptionOn is true and the day is
                    // not in the future.
                    SymptomSection(
                        log = log,
                        symptomOptionOn = symptomOptionOn,
                        onToggleSymptom = onToggleSymptom
                    )
                }
                // Reached only when the day is not forbidden. A future haidh day still lands here,
                // before the isFuture branch, so it gets the haidh message, while its flow and
                // symptom sections return early because of isFuture.
                log.isHaidh -> {
                    Text(
                        text = stringResource(R.string.plan_day_msg_haidh),
                        color = SubtleStatic,
                        fontSize = 11.sp,
                        lineHeight = 16.sp
                    )
                    // The removal button appears only while the haidh feature is on. With the
                    // feature off, an existing haidh day shows just the message and the optional
                    // sections.
                    if (haidhFeatureOn) {
                        Spacer(modifier = Modifier.height(8.dp))
                        // Calls the same onToggleHaidh used to mark a day, so the caller decides
                        // from the log's current state whether this adds or removes.
                        OutlinedButton(
                            onClick = { onToggleHaidh(log) },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(40.dp),
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFFC2587A))
                        ) {
                            Text(
                                text = stringResource(R.string.plan_day_btn_remove_haidh),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }
                    // This branch is the only call site of FlowIntensitySection, so the flow
                    // selector appears only on haidh days.
                    FlowIntensitySection(
                        log = log,
                        flowOptionOn = flowOptionOn,
                        onUpdateFlow = onUpdateFlow
                    )
                    SymptomSection(
                        log = log,
                        symptomOptionOn = symptomOptionOn,
                        onToggleSymptom = onToggleSymptom
                    )
                }
                // A future day that is neither forbidden nor haidh shows only this message, with
                // no buttons and no symptom section.
                log.isFuture -> {
                    Text(
                        text = stringResource(R.string.plan_day_msg_future),
                        color = SubtleStatic,
                        fontSize = 11.sp
                    )
                }
                else -> {
                    // Regular day: mark-fasted button plus, when haidh is on, a
                    // "mark haidh day" button sharing the same row.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The fast button's colours invert once the day is fasted: a light fill
                        // for the "unmark" state and a solid fill for "mark".
                        val fastButtonColors = if (log.isFasted) {
                            ButtonDefaults.buttonColors(
                                containerColor = BrandBrightAqua.copy(alpha = 0.20f),
                                contentColor = BrandDeepTeal
                            )
                        } else {
                            ButtonDefaults.buttonColors(
                                containerColor = BrandDeepTeal,
                                contentColor = Color(0xFFE8F6F3)
                            )
                        }
                        // weight(1f) lets the fast button take whatever width the optional haidh
                        // button leaves, so it fills the row alone when haidh is off.
                        Button(
                            onClick = { onToggleFast(log) },
                            modifier = Modifier
                                .weight(1f)
                                .height(40.dp),
                            shape = RoundedCornerShape(8.dp),
                            colors = fastButtonColors
                        ) {
                            Text(
                                text = stringResource(
                                    if (log.isFasted) R.string.plan_day_btn_unmark_fasted
                                    else R.string.plan_day_btn_mark_fasted
                                ),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                        // The haidh button has no weight, so it keeps the width of its label
                        // beside the weighted fast button.
                        if (haidhFeatureOn) {
                            OutlinedButton(
                                onClick = { onToggleHaidh(log) },
                                modifier = Modifier.height(40.dp),
                                shape = RoundedCornerShape(8.dp),
                                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFFC2587A))
                            ) {
                                Text(
                                    text = stringResource(R.string.plan_day_btn_haidh),
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                        }
                    }
                    // Runs after the button row in the regular branch, so symptoms also show on
                    // non-future days that are neither haidh nor forbidden.
                    SymptomSection(
                        log = log,
                        symptomOptionOn = symptomOptionOn,
                        onToggleSymptom = onToggleSymptom
                    )
                }
            }
        }
    }
}

// --- Flow intensity selector for the selected day; hidden when the option is off or the
// day is in the future. ---
@Composable
private fun FlowIntensitySection(
    log: ConsolidatedDayLog,
    flowOptionOn: Boolean,
    onUpdateFlow: (String, Int?) -> Unit
) {
    // Returning early emits nothing, not even the leading spacer, so the panel's height is
    // unchanged when flow is disabled or the day is in the future.
    if (!flowOptionOn || log.isFuture) return
    Spacer(modifier = Modifier.height(12.dp))
    // Meta label -- 10sp, weight 600, 0.04sp letter-spacing, the subtle token.
    Text(
        text = stringResource(R.string.plan_day_section_flow),
        color = SubtleStatic,
        fontSize = 10.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = 0.04.sp
    )
    Spacer(modifier = Modifier.height(6.dp))
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // One equal-width pill per FlowIntensity constant, in declaration order. If the log's
        // flowIntensity matches no constant's value (including null), no pill is selected.
        for (intensity in CalendarPrefs.FlowIntensity.values()) {
            // Selection is found by comparing stored values, not constants, so the log stores the
            // Int value, not the enum.
            val isSelected = log.flowIntensity == intensity.value
            // onUpdateFlow receives the dateKey and either the new value or null. The caller must
            // persist it, and the pill's look changes only after a recomposition with the updated
            // log.
            FlowPill(
                label = stringResource(intensity.labelRes),
                isSelected = isSelected,
                modifier = Modifier.weight(1f),
                // Tapping the already-selected value clears it.
                onClick = {
                    onUpdateFlow(
                        log.dateKey,
                        if (isSelected) null else intensity.value
                    )
                }
            )
        }
    }
}

// One flow-intensity segment, clipped so the ripple follows the rounded shape.
@Composable
private fun FlowPill(
    label: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The pill is clipped before clickable so the ripple stays inside the rounded corners.
    // Selection thickens the border from 1dp to 1.4dp and deepens the border alpha.
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = if (isSelected) HaidhRose.copy(alpha = 0.20f) else ChipUnselectedBg,
        border = BorderStroke(
            if (isSelected) 1.4.dp else 1.dp,
            if (isSelected) HaidhRose.copy(alpha = 0.55f) else HaidhRose.copy(alpha = 0.22f)
        ),
        modifier = modifier
            .height(34.dp)
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
    ) {
        // fillMaxSize centres the label inside the fixed 34dp height and the width set by the
        // caller's weight.
        Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxSize()) {
            Text(
                text = label,
                color = if (isSelected) Color(0xFFB04050) else BodyTextStatic,
                fontSize = 11.sp,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Non-interactive label chip used for the detail panel's pill row. Its size comes only from the
 * text and its padding.
 */
@Composable
private fun Pill(label: String, background: Color, foreground: Color) {
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = background
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            color = foreground,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

// --- One pill-shaped symptom tap target; selection uses BrandDeepTeal. ---
@Composable
private fun SymptomChip(label: String, isSelected: Boolean, onClick: () -> Unit) {
    // The very large corner radius gives fully rounded ends whatever height the text produces.
    // Clip comes before clickable for the same ripple reason as in FlowPill.
    Surface(
        shape = RoundedCornerShape(999.dp),
        color = if (isSelected) BrandDeepTeal.copy(alpha = 0.13f) else ChipUnselectedBg,
        border = BorderStroke(
            if (isSelected) 1.3.dp else 1.dp,
            if (isSelected) BrandDeepTeal.copy(alpha = 0.45f) else SubtleStatic.copy(alpha = 0.30f)
        ),
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .clickable(onClick = onClick)
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
            color = if (isSelected) BrandDeepTeal else BodyTextStatic,
            fontSize = 11.sp,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium
        )
    }
}

// Symptom chips for the selected day. Like FlowIntensitySection above this is not gated
// by isHaidh -- it shows on any non-future day.
@Composable
private fun SymptomSection(
    log: ConsolidatedDayLog,
    symptomOptionOn: Boolean,
    onToggleSymptom: (String, String) -> Unit
) {
    // Same gating as the flow section: symptomOptionOn must be true and the day must not be in the
    // future. Emits nothing otherwise.
    if (!symptomOptionOn || log.isFuture) return
    Spacer(modifier = Modifier.height(12.dp))
    Text(
        text = stringResource(R.string.plan_day_section_symptoms),
        color = SubtleStatic,
        fontSize = 10.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = 0.04.sp
    )
    Spacer(modifier = Modifier.height(6.dp))
    // FlowRow so the chips wrap onto further lines on a narrow screen.
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // One chip per SymptomType constant, in declaration order, and any number can be selected
        // at the same time.
        for (type in CalendarPrefs.SymptomType.values()) {
            // A chip is selected when its key is present in log.symptoms. The tap passes dateKey
            // and key to onToggleSymptom, which decides whether to add or remove it.
            val isSelected = type.key in log.symptoms
            SymptomChip(
                label = stringResource(type.labelRes),
                isSelected = isSelected,
                onClick = { onToggleSymptom(log.dateKey, type.key) }
            )
        }
    }
}
