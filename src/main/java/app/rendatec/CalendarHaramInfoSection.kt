package app.rendatec

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

private val HaramRed = Color(0xFFB43232)
private val HaramRedSoft = Color(0x1FB43232)
private val CardCream = Color(0xFFFFFBF0)
private val BodyTextStatic = Color(0xFF1F2A28)
private val SubtleStatic = Color(0xFF6B7A76)
private val PillPastBg = Color(0xFFEDEFEE)

/**
 * Info card listing forbidden-fast days (Eid al-Fitr, Eid al-Adha, Tasyrik) that fall
 * inside the viewed Gregorian month.
 * <ul>
 *   <li>Days are shown as chips in a wrapping row.</li>
 *   <li>Past / today / future chips get distinct palettes.</li>
 *   <li>The block hides entirely when the viewed month has no forbidden days.</li>
 * </ul>
 */
@Composable
fun CalendarHaramInfoSection(
    viewedYear: Int,
    viewedMonth: Int,
    modifier: Modifier = Modifier,
) {
    val eidFitr = stringResource(R.string.plan_haram_eid_fitr)
    val eidAdha = stringResource(R.string.plan_haram_eid_adha)
    val tashreeqFmt = stringResource(R.string.plan_haram_tasyrik)

    // The label strings are part of the key, so a locale change rebuilds the list with freshly
    // localized reasons.
    val pills = remember(viewedYear, viewedMonth, eidFitr, eidAdha, tashreeqFmt) {
        collectForbiddenDays(viewedYear, viewedMonth, eidFitr, eidAdha, tashreeqFmt)
    }
    // This returns before the Card, so nothing at all is laid out for a month with no forbidden
    // days.
    if (pills.isEmpty()) return

    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = CardCream),
        elevation = CardDefaults.cardElevation(0.dp)
    ) {
        Column(modifier = Modifier.padding(horizontal = 13.dp, vertical = 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("⚠️", fontSize = 16.sp)
                Spacer(Modifier.width(8.dp))
                Text(
                    text = stringResource(R.string.plan_haram_title),
                    color = BodyTextStatic, fontSize = 13.sp, fontWeight = FontWeight.SemiBold
                )
            }
            Spacer(Modifier.height(6.dp))
            Text(
                text = stringResource(R.string.plan_haram_body),
                color = SubtleStatic, fontSize = 11.sp, lineHeight = 16.sp
            )
            Spacer(Modifier.height(10.dp))
            HaramPillRow(pills)
        }
    }
}

@Composable
private fun HaramPillRow(pills: List<HaramPill>) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        pills.forEach { pill ->
            // Past = muted grey, today = amber, future = red, so passed days are easy to tell apart.
            val bg = when {
                pill.isToday -> Color(0x33E8A23B)
                pill.isFuture -> HaramRedSoft
                else -> PillPastBg
            }
            val fg = when {
                pill.isToday -> Color(0xFFE8A23B)
                pill.isFuture -> HaramRed
                else -> SubtleStatic
            }
            Surface(shape = RoundedCornerShape(10.dp), color = bg) {
                Row(
                    modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(pill.gregLabel, color = fg, fontSize = 11.sp, fontWeight = FontWeight.Medium)
                    Text("·", color = fg.copy(alpha = 0.6f), fontSize = 11.sp)
                    Text(
                        pill.reason, color = fg.copy(alpha = 0.95f),
                        fontSize = 10.sp, fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }
}

/** One forbidden day in the viewed month. */
private data class HaramPill(
    /** Gregorian label e.g. "Sun, May 31". */
    val gregLabel: String,
    /** Localized reason shown on the chip. */
    val reason: String,
    /** True if the day is in the future relative to today (color: red). */
    val isFuture: Boolean,
    /** True if the day IS today. */
    val isToday: Boolean
)

/**
 * Walks every Gregorian day in the viewed month, asks [CalendarHijriUtil.getForbiddenReason]
 * for each, and emits a [HaramPill] for the days that have one. Tasyrik labels are expanded
 * with the Hijri day and short month name.
 */
private fun collectForbiddenDays(
    year: Int,
    month: Int,
    eidFitrLabel: String,
    eidAdhaLabel: String,
    tashreeqFmt: String
): List<HaramPill> {
    val out = mutableListOf<HaramPill>()
    /**
     * The month parameter is 1-based, but GregorianCalendar months are 0-based, so May arrives as
     * 5 and is passed on as 4. CalendarHijriUtil and dateKey receive the 1-based month.
     */
    val monthIndex = month - 1
    val cal = GregorianCalendar(year, monthIndex, 1)
    /**
     * This yields 28–31 and follows leap years, so February 2024 walks 29 days.
     */
    val daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
    val todayKey = todayKey()
    val todayMs = todayMs()
    /**
     * The day and month names follow the device locale, giving for example "Sun, May 31" in
     * English.
     */
    val gregFmt = SimpleDateFormat("EEE, MMM d", Locale.getDefault())

    for (d in 1..daysInMonth) {
        // Days with a null reason are skipped, so pills stay in ascending day order with no gaps
        // filled.
        val raw = CalendarHijriUtil.getForbiddenReason(year, month, d) ?: continue
        // Hijri date for the Tasyrik "(day month)" tag.
        val h = CalendarHijriUtil.gregorianToHijri(year, month, d)
        // Localize the most common raw strings.
        val reason = when {
            // Matching is by prefix, so any text after the name is ignored. Unrecognised reasons
            // fall through unchanged.
            raw.startsWith("Eid al-Fitr") -> eidFitrLabel
            raw.startsWith("Eid al-Adha") -> eidAdhaLabel
            // tashreeqFmt must hold one string placeholder. A Hijri day 12 fills it with "12"
            // followed by the short month name.
            raw.startsWith("Tasyrik") -> String.format(tashreeqFmt, "${h.day} ${h.monthShort}")
            else -> raw
        }
        val label = gregFmt.format(GregorianCalendar(year, monthIndex, d).time)
        val key = CalendarLogBuilder.dateKey(year, month, d)
        val isToday = key == todayKey
        // This compares local midnight of day d against todayMs. isToday is decided separately by
        // key equality, so time of day cannot affect it.
        val isFuture = GregorianCalendar(year, monthIndex, d).timeInMillis > todayMs
        out += HaramPill(label, reason, isFuture, isToday)
    }
    return out
}
