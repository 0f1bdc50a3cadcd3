/*
 * Draws a card that tracks qadha days owed against days completed, topped by a strip counting down
 * to the next Ramadan, with an inline editor for the owed count. The caller supplies owed,
 * completed, remaining and the countdown. The card derives a progress fraction from them and shows
 * one of three states: nothing owed, all done, or in progress. Editor visibility and the typed
 * text are local remembered state. The only effect sent outward is onSaveOwed with the parsed
 * number, and when the caller passes a new owed value back, the typed text is reseeded. The next
 * Ramadan start date and its Hijri year come from CalendarHijriUtil.
 */
package app.rendatec

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Fixed ARGB colors that do not read from MaterialTheme, so the card keeps these shades whatever
 * theme surrounds it.
 */
private val CardCream = Color(0xFFFFFBF0)
private val BodyTextStatic = Color(0xFF1F2A28)
private val SubtleStatic = Color(0xFF6B7A76)
private val DividerStatic = Color(0xFFE5EAE8)
private val ProgressBgStatic = Color(0xFFE2E8E6)
/**
 * An alpha byte of 0x14 (20 of 255, about 8%) lays a faint tint over the cream card rather than an
 * opaque band.
 */
private val RamadanStripBg = Color(0x140A5E4E)

/**
 * The remaining value is used as passed and is not recomputed from owed minus completed, so the
 * all-done check relies on the caller keeping the three counts consistent.
 */
@Composable
fun CalendarQadhaCard(
    owed: Int,
    completed: Int,
    remaining: Int,
    daysUntilRamadan: Int,
    qadhaHijriYear: Int,
    onSaveOwed: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // Plain remember, so the editor closes whenever the card leaves composition and comes back.
    var showEditor by remember { mutableStateOf(false) }
    // Keyed on owed, so the text is rebuilt from the new value whenever the caller passes a
    // different owed. Without the key, the field would keep showing stale digits after a save.
    var owedText by remember(owed) { mutableStateOf(owed.toString()) }
    // Unkeyed remember computes this once per time the card enters composition. If the card stays
    // on screen past the start date, it keeps the old date until it is recomposed from scratch.
    val ramadanStart = remember { CalendarHijriUtil.getNextRamadanStart() }
    // This Hijri year belongs to the upcoming Ramadan and feeds the countdown text. It is separate
    // from qadhaHijriYear, which the caller passes in.
    val ramadanHijriYear = remember(ramadanStart) { CalendarHijriUtil.gregorianToHijri(ramadanStart).year }
    val ramadanDateText = remember(ramadanStart) {
        // Formats with the device's default locale, giving an abbreviated month, the day and a
        // four-digit year. The formatter is only built when ramadanStart changes.
        SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(ramadanStart.time)
    }
    // For example, 3 completed of 10 owed gives 0.3, and 12 of 10 is clamped to 1.0. When owed is
    // 0 the result is 0, which avoids dividing by zero and passing Infinity or NaN to
    // fillMaxWidth.
    val progress = if (owed > 0) (completed.toFloat() / owed).coerceIn(0f, 1f) else 0f
    // Requiring owed > 0 keeps a zero debt out of the all-done state. The owed == 0 branch below
    // is also checked first.
    val allDone = remaining == 0 && owed > 0

    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = CardCream),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Column {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(RamadanStripBg)
                    .padding(horizontal = 13.dp, vertical = 7.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Text("🌙", fontSize = 12.sp)
                // The resource takes two format arguments, the day count first and the Hijri year
                // second.
                Text(
                    text = stringResource(R.string.plan_qadha_ramadan_countdown, daysUntilRamadan, ramadanHijriYear),
                    color = BrandDeepTeal,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text("·", color = SubtleStatic, fontSize = 11.sp)
                // The weight lets the estimated date take whatever width the fixed-size items
                // leave in the row.
                Text(
                    text = stringResource(R.string.plan_qadha_est_date, ramadanDateText),
                    modifier = Modifier.weight(1f),
                    color = SubtleStatic,
                    fontSize = 11.sp
                )
            }

            Column(modifier = Modifier.padding(horizontal = 13.dp, vertical = 11.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.plan_qadha_title),
                        color = BodyTextStatic,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium
                    )
                    // The year shown here comes straight from the caller and is never compared
                    // with the strip's Ramadan year.
                    Text(
                        text = stringResource(R.string.plan_qadha_ramadan_year, qadhaHijriYear),
                        color = SubtleStatic,
                        fontSize = 11.sp
                    )
                }

                Spacer(modifier = Modifier.height(8.dp))

                // States are chosen in this order: zero owed shows the empty prompt, zero
                // remaining shows the checkmark, and anything else shows the count and progress
                // bar.
                if (owed == 0) {
                    Text(
                        text = stringResource(R.string.plan_qadha_state_empty),
                        color = SubtleStatic,
                        fontSize = 11.sp,
                        lineHeight = 16.sp
                    )
                } else if (allDone) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Box(
                            modifier = Modifier
                                .size(22.dp)
                                .clip(RoundedCornerShape(50))
                                .background(BrandBrightAqua.copy(alpha = 0.2f)),
                            contentAlignment = Alignment.Center
                        ) {
                            Text("✓", color = BrandDeepTeal, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        }
                        Text(
                            text = stringResource(R.string.plan_qadha_state_all_done, owed),
                            color = BrandDeepTeal,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                } else {
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The minimum width stops the big number column from narrowing for single
                        // digits, so the progress column keeps a steady position.
                        Column(
                            modifier = Modifier.widthIn(min = 38.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = remaining.toString(),
                                color = BrandDeepTeal,
                                fontSize = 26.sp,
                                fontWeight = FontWeight.Medium,
                                lineHeight = 26.sp
                            )
                            Text(
                                text = stringResource(R.string.plan_qadha_state_left),
                                color = SubtleStatic,
                                fontSize = 10.sp,
                                lineHeight = 11.sp
                            )
                        }
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = stringResource(R.string.plan_qadha_state_progress, completed, owed),
                                color = SubtleStatic,
                                fontSize = 11.sp
                            )
                            Spacer(modifier = Modifier.height(4.dp))
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(5.dp)
                                    .clip(RoundedCornerShape(3.dp))
                                    .background(ProgressBgStatic),
                                contentAlignment = Alignment.TopStart
                            ) {
                                // The fill width is the progress fraction of the track. A value of
                                // 0 draws nothing, and 1 covers the whole track.
                                Box(
                                    modifier = Modifier
                                        .fillMaxHeight()
                                        .fillMaxWidth(progress)
                                        .clip(RoundedCornerShape(3.dp))
                                        .background(BrandDeepTeal)
                                )
                            }
                        }
                    }
                }

                Spacer(modifier = Modifier.height(8.dp))

                // The editor replaces the edit link while open. The counts above stay visible and
                // do not change until the caller supplies new values.
                if (showEditor) {
                    HorizontalDivider(color = DividerStatic)
                    Spacer(modifier = Modifier.height(8.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.plan_qadha_days_i_owe), color = SubtleStatic, fontSize = 12.sp)
                        OutlinedTextField(
                            value = owedText,
                            onValueChange = { owedText = it.filter { ch -> ch.isDigit() }.take(2) },
                            modifier = Modifier.width(64.dp).height(44.dp),
                            textStyle = TextStyle(fontSize = 13.sp, textAlign = TextAlign.Center),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            singleLine = true,
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = BodyTextStatic,
                                unfocusedTextColor = BodyTextStatic,
                                focusedBorderColor = BrandBrightAqua
                            )
                        )
                        // Since the filter allows only digits, parsing fails only when the field
                        // is cleared, which saves 0 and moves the card to the empty state. The
                        // editor closes either way, but the typed text stays until owed changes or
                        // the editor is reopened.
                        Button(
                            onClick = {
                                onSaveOwed(owedText.toIntOrNull() ?: 0)
                                showEditor = false
                            },
                            modifier = Modifier.height(34.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = BrandDeepTeal),
                            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 0.dp)
                        ) {
                            Text(stringResource(R.string.plan_qadha_save), fontSize = 12.sp, color = Color.White)
                        }
                        TextButton(
                            onClick = {
                                showEditor = false
                                owedText = owed.toString()
                            },
                            contentPadding = PaddingValues(horizontal = 8.dp)
                        ) {
                            Text(stringResource(R.string.plan_qadha_cancel), fontSize = 12.sp, color = SubtleStatic)
                        }
                    }
                } else {
                    // The wording switches between a set prompt and an edit prompt depending on
                    // whether any days are owed.
                    Text(
                        text = stringResource(if (owed == 0) R.string.plan_qadha_set_days else R.string.plan_qadha_edit_days),
                        modifier = Modifier.clickable {
                            // Reseeding before opening covers the case where a save did not change
                            // owed, for example when the same number was entered. In that case
                            // remember(owed) would not rerun, and old typed text could otherwise
                            // reappear.
                            owedText = owed.toString()
                            showEditor = true
                        },
                        color = BrandDeepTeal,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }
}
