/*
 * Draws a collapsible settings card whose state is all held by the caller: the card only reads
 * isFeatureOn, isCollapsed and options, and reports every tap through the callbacks. A header row,
 * always shown, toggles collapse when tapped and holds the feature switch and an animated chevron.
 * When expanded, the body shows one of two layouts. With the feature off, HaidhBodyOff shows a
 * short pitch with pills and an enable button. With it on, HaidhBodyOn lists fixed AutoItem rows,
 * one OptionRow switch per HaidhOption value, and a sign-in nudge. Nothing changes on screen until
 * the caller feeds new values back in.
 */
package app.rendatec

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Collapsible Haidh (menstruation) card.
 */

private val HaidhRoseAccent       = Color(0xFFC2587A)
/**
 * These file-private colours are shared by the header, both bodies and the option rows, so
 * changing one restyles every place that uses it.
 */
private val CardCream             = Color(0xFFFFFBF0)
private val BodyText              = Color(0xFF1F2A28)
private val HaidhIconBg = Color(0x1FC2587A)
private val BorderStatic        = Color(0x14000000)
private val DividerStatic       = Color(0x10000000)
private val OptionDividerStatic = Color(0x08000000)
private val SubtleStatic        = Color(0xFF6B7A76)
private val NudgeBg             = Color(0xFFF0F4F2)
private val SwitchTrackOff      = Color(0xFFCCCCCC)


/**
 * Entry point of the card. The caller must flip isCollapsed in onToggleCollapsed, flip isFeatureOn
 * in onToggleFeature and update the options map in onToggleOption, because the card keeps no state
 * of its own.
 */
@Composable
fun CalendarHaidhCard(
    isFeatureOn: Boolean,
    isCollapsed: Boolean,
    options: Map<CalendarPrefs.HaidhOption, Boolean>,
    onToggleFeature: (Boolean) -> Unit,
    onToggleCollapsed: () -> Unit,
    onToggleOption: (CalendarPrefs.HaidhOption, Boolean) -> Unit,
    onSignInClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The target is 0 degrees while collapsed and 180 degrees while expanded, so the down arrow
    // turns to point up when the body opens. Each change of isCollapsed animates between the two
    // values instead of jumping.
    val chevronRotation by animateFloatAsState(
        targetValue = if (isCollapsed) 0f else 180f,
        label = "chev"
    )
    // The border turns BrandDeepTeal at 30% alpha while the feature is on and falls back to
    // BorderStatic while it is off, so the on/off state is visible even when the card is
    // collapsed.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = CardCream),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(
            0.5.dp,
            if (isFeatureOn) BrandDeepTeal.copy(alpha = 0.30f) else BorderStatic
        )
    ) {
        Column {
            // The whole header row is the collapse target. The Switch inside handles its own taps,
            // so tapping it changes the feature state rather than collapsing the card.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onToggleCollapsed)
                    .padding(horizontal = 13.dp, vertical = 11.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Box(
                    modifier = Modifier
                        .size(34.dp)
                        .clip(RoundedCornerShape(9.dp))
                        .background(HaidhIconBg),
                    contentAlignment = Alignment.Center
                ) {
                    Text("🌸", fontSize = 17.sp)
                }
                // The weight takes all width left over after the icon box, so the switch and
                // chevron stay pinned to the end however long the title strings are.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = stringResource(R.string.plan_haidh_card_title),
                        fontSize = 13.sp, fontWeight = FontWeight.Medium, color = BodyText, lineHeight = 16.sp
                    )
                    Text(
                        text = stringResource(R.string.plan_haidh_card_subtitle),
                        fontSize = 11.sp, color = HaidhRoseAccent, lineHeight = 13.sp
                    )
                }
                // Modifier.scale only shrinks the drawing, not the space laid out for it, so the
                // switch still takes its full-size slot in the row.
                Switch(
                    checked = isFeatureOn,
                    onCheckedChange = onToggleFeature,
                    modifier = Modifier.scale(0.75f),
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Color.White,
                        checkedTrackColor = BrandDeepTeal,
                        uncheckedThumbColor = Color.White,
                        uncheckedTrackColor = SwitchTrackOff,
                        uncheckedBorderColor = SwitchTrackOff
                    )
                )
                // The description names the action a tap will perform: the expand label while
                // collapsed and the collapse label while expanded.
                Icon(
                    imageVector = Icons.Default.KeyboardArrowDown,
                    contentDescription = stringResource(
                        if (isCollapsed) R.string.plan_haidh_expand else R.string.plan_haidh_collapse
                    ),
                    tint = SubtleStatic,
                    modifier = Modifier
                        .size(20.dp)
                        .rotate(chevronRotation)
                )
            }
            // The body is composed only while expanded. On collapse it shrinks and fades out
            // before leaving composition.
            AnimatedVisibility(
                visible = !isCollapsed,
                enter = expandVertically() + fadeIn(),
                exit = shrinkVertically() + fadeOut()
            ) {
                Column {
                    HorizontalDivider(color = DividerStatic)
                    // The body follows isFeatureOn on every recomposition, so turning the header
                    // switch on while expanded swaps the off pitch for the options in place.
                    if (isFeatureOn) {
                        HaidhBodyOn(
                            options = options,
                            onToggleOption = onToggleOption,
                            onSignInClick = onSignInClick
                        )
                    } else {
                        // The enable button reuses onToggleFeature with true, so the caller
                        // handles it exactly like switching the header toggle on.
                        HaidhBodyOff(onEnableClick = { onToggleFeature(true) })
                    }
                }
            }
        }
    }
}


/**
 * Body shown while the feature is off: explanatory text, four static pills and a full-width button
 * whose tap goes to onEnableClick.
 */
@Composable
private fun HaidhBodyOff(onEnableClick: () -> Unit) {
    Column(modifier = Modifier.padding(horizontal = 13.dp, vertical = 12.dp)) {
        Text(
            text = stringResource(R.string.plan_haidh_off_body),
            fontSize = 12.sp, color = SubtleStatic, lineHeight = 18.sp
        )
        Spacer(Modifier.height(12.dp))
        // The pill labels are resolved during composition, so they follow the current locale.
        // Their order here is their display order.
        val pills = listOf(
            stringResource(R.string.plan_haidh_off_pill_period_log),
            stringResource(R.string.plan_haidh_off_pill_prayer_exclusion),
            stringResource(R.string.plan_haidh_off_pill_qadha_auto),
            stringResource(R.string.plan_haidh_off_pill_ghusl_reminder)
        )
        // FlowRow wraps pills onto further lines when they do not fit one row, keeping 5 dp gaps
        // both across and down.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            pills.forEach { pill ->
                Surface(
                    shape = RoundedCornerShape(10.dp),
                    color = HaidhIconBg
                ) {
                    Text(
                        text = pill,
                        modifier = Modifier.padding(horizontal = 9.dp, vertical = 3.dp),
                        fontSize = 11.sp, color = HaidhRoseAccent, fontWeight = FontWeight.Medium
                    )
                }
            }
        }
        Spacer(Modifier.height(14.dp))
        Button(
            onClick = onEnableClick,
            modifier = Modifier.fillMaxWidth().height(42.dp),
            colors = ButtonDefaults.buttonColors(containerColor = BrandDeepTeal),
            shape = RoundedCornerShape(8.dp)
        ) {
            Text(
                text = stringResource(R.string.plan_haidh_enable_button),
                fontSize = 13.sp, fontWeight = FontWeight.Medium, color = Color.White
            )
        }
    }
}


/**
 * Body shown while the feature is on. It has a fixed "always included" list, a switch per optional
 * HaidhOption, and a row that sends taps on the sign-in text to onSignInClick.
 */
@Composable
private fun HaidhBodyOn(
    options: Map<CalendarPrefs.HaidhOption, Boolean>,
    onToggleOption: (CalendarPrefs.HaidhOption, Boolean) -> Unit,
    onSignInClick: () -> Unit
) {
    Column(modifier = Modifier.padding(horizontal = 13.dp, vertical = 12.dp)) {
        Text(
            text = stringResource(R.string.plan_haidh_section_always_included),
            fontSize = 10.sp, fontWeight = FontWeight.Medium,
            color = SubtleStatic, letterSpacing = 0.05.sp
        )
        Spacer(Modifier.height(8.dp))
        // These four items are informational only: they have no switch and no callback, and they
        // always appear while the feature is on.
        AutoItem(stringResource(R.string.plan_haidh_auto_period_log))
        AutoItem(stringResource(R.string.plan_haidh_auto_exclusion))
        AutoItem(stringResource(R.string.plan_haidh_auto_qadha))
        AutoItem(stringResource(R.string.plan_haidh_auto_ghusl))

        Spacer(Modifier.height(10.dp))
        HorizontalDivider(color = DividerStatic)
        Spacer(Modifier.height(10.dp))

        Text(
            text = stringResource(R.string.plan_haidh_section_optional),
            fontSize = 10.sp, fontWeight = FontWeight.Medium,
            color = SubtleStatic, letterSpacing = 0.05.sp
        )
        Spacer(Modifier.height(4.dp))
        // Rows follow the enum's declaration order, not the map's order. isLast compares each
        // index with lastIndex. For example, with three values, indices 0 and 1 get a divider
        // below them and index 2 does not.
        CalendarPrefs.HaidhOption.values().forEachIndexed { index, option ->
            val isOn = options[option] ?: false
            OptionRow(
                option = option,
                checked = isOn,
                onToggle = { v -> onToggleOption(option, v) },
                isLast = index == CalendarPrefs.HaidhOption.values().lastIndex
            )
        }

        Spacer(Modifier.height(12.dp))
        // Local-vs-cloud nudge
        Surface(
            shape = RoundedCornerShape(8.dp),
            color = NudgeBg
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 11.dp, vertical = 9.dp),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.Top
            ) {
                Text("☁", fontSize = 13.sp)
                // The weight lets the message wrap across lines while the sign-in text stays on
                // the right edge.
                Text(
                    text = stringResource(R.string.plan_haidh_cloud_local),
                    fontSize = 11.sp, color = SubtleStatic, lineHeight = 16.sp,
                    modifier = Modifier.weight(1f)
                )
                Text(
                    text = stringResource(R.string.plan_haidh_cloud_signin),
                    fontSize = 11.sp, fontWeight = FontWeight.Medium,
                    color = BrandDeepTeal,
                    modifier = Modifier.clickable(onClick = onSignInClick)
                )
            }
        }
    }
}


/**
 * One always-included row: a check in a tinted circle followed by text that wraps in the remaining
 * width.
 */
@Composable
private fun AutoItem(text: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Box(
            modifier = Modifier
                .size(16.dp)
                .clip(RoundedCornerShape(50))
                .background(BrandDeepTeal.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                tint = BrandDeepTeal,
                modifier = Modifier.size(11.dp)
            )
        }
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            fontSize = 12.sp, color = SubtleStatic, lineHeight = 18.sp
        )
    }
}


/**
 * One optional row. The label and hint come from the option's own string resources, and a divider
 * is drawn below unless isLast is true.
 */
@Composable
private fun OptionRow(
    option: CalendarPrefs.HaidhOption,
    checked: Boolean,
    onToggle: (Boolean) -> Unit,
    isLast: Boolean
) {
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(option.labelRes),
                    fontSize = 12.sp, color = BodyText
                )
                Text(
                    text = stringResource(option.hintRes),
                    fontSize = 10.sp, color = SubtleStatic, lineHeight = 13.sp
                )
            }
            // The switch only reports the requested value through onToggle. It shows the new
            // position only after the caller updates options and the card recomposes with it.
            Switch(
                checked = checked,
                onCheckedChange = onToggle,
                modifier = Modifier.scale(0.7f),
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = BrandDeepTeal,
                    uncheckedThumbColor = Color.White,
                    uncheckedTrackColor = SwitchTrackOff,
                    uncheckedBorderColor = SwitchTrackOff
                )
            )
        }
        // Dividers separate rows but are left off after the final one, so the list does not end in
        // a line just above the spacer.
        if (!isLast) {
            HorizontalDivider(color = OptionDividerStatic)
        }
    }
}
