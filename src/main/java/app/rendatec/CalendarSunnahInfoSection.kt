/*
 * Builds a Compose section of cards listing recommended fasting days for one viewed Gregorian
 * month, each day shown as a pill pairing a formatted Gregorian date with a Hijri label.
 * CalendarSunnahInfoSection calls private collectors that ask CalendarHijriUtil which Hijri months
 * overlap the month and convert chosen Hijri days to Gregorian dates. Only dates inside the viewed
 * year and month are kept, and each is flagged as today or future against todayKey and todayMs.
 * The Dhul-Hijjah, Muharram and Shawwal cards appear only when they have days. The Ayyam al-Bid
 * and Monday/Thursday cards always appear, and DatePillRow shows a fallback message when their
 * lists are empty.
 */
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

/**
 * Shared palette: cream card background, dark text for titles, muted text for descriptions and
 * past pills, and a grey background for past pills.
 */
val CardCreamSunnah   = Color(0xFFFFFBF0)
val BodyTextSunnah    = Color(0xFF1F2A28)
val SubtleSunnah      = Color(0xFF6B7A76)
val PillPastBgSunnah  = Color(0xFFEDEFEE)

/**
 * Recurring-sunnah fasting cards for the **viewed** Gregorian month
 * (Dhul-Hijjah, Ashura/Tasua, six days of Shawwal, Ayyam al-Bid, Mondays & Thursdays).
 *
 * The Hijri months considered are those overlapping the viewed Gregorian month.
 */
@Composable
fun CalendarSunnahInfoSection(
    viewedYear: Int,
    viewedMonth: Int,   // 1-based
    modifier: Modifier = Modifier,
) {
    // Strings are resolved here because stringResource is composable and cannot run inside
    // remember's lambda. Passing them as remember keys rebuilds the pill labels when the resolved
    // strings change.
    val dhjShort     = stringResource(R.string.plan_sunnah_dhj_short)
    val dhjArafah    = stringResource(R.string.plan_sunnah_dhj_arafah_suffix)
    val muhShort     = stringResource(R.string.plan_sunnah_muh_short)
    val tasuaSuffix  = stringResource(R.string.plan_sunnah_tasua_suffix)
    val ashuraSuffix = stringResource(R.string.plan_sunnah_ashura_suffix)
    val shawwalShort = stringResource(R.string.plan_sunnah_shawwal_short)

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Keyed on the viewed month and the labels, so conversion reruns only when one of them
        // changes. The today and future flags are fixed when the list is built.
        val dhj = remember(viewedYear, viewedMonth, dhjShort, dhjArafah) {
            collectDhulHijjahDays(viewedYear, viewedMonth, dhjShort, dhjArafah)
        }
        if (dhj.isNotEmpty()) InfoCard(
            emoji       = "✨",
            title       = stringResource(R.string.plan_sunnah_dhj_title),
            description = stringResource(R.string.plan_sunnah_dhj_body),
        ) { DatePillRow(dhj) }

        val ash = remember(viewedYear, viewedMonth, muhShort, tasuaSuffix, ashuraSuffix) {
            collectAshuraTasua(viewedYear, viewedMonth, muhShort, tasuaSuffix, ashuraSuffix)
        }
        if (ash.isNotEmpty()) InfoCard(
            emoji       = "\uD83C\uDF19",
            title       = stringResource(R.string.plan_sunnah_ashura_title),
            description = stringResource(R.string.plan_sunnah_ashura_body),
        ) { DatePillRow(ash) }

        val shawwal = remember(viewedYear, viewedMonth, shawwalShort) {
            collectSixDaysShawwal(viewedYear, viewedMonth, shawwalShort)
        }
        if (shawwal.isNotEmpty()) InfoCard(
            emoji       = "\uD83C\uDF1F",
            title       = stringResource(R.string.plan_sunnah_shawwal_title),
            description = stringResource(R.string.plan_sunnah_shawwal_body),
        ) { DatePillRow(shawwal) }

        // Unlike the three cards above, this card is always shown, even when no day qualifies.
        InfoCard(
            emoji       = "\uD83C\uDF1B",
            title       = stringResource(R.string.plan_sunnah_ayyam_title),
            description = stringResource(R.string.plan_sunnah_ayyam_body),
        ) {
            // Remembered inside the card's content lambda, so the list's cache slot belongs to
            // that content.
            val days = remember(viewedYear, viewedMonth) { collectAyyamAlBid(viewedYear, viewedMonth) }
            DatePillRow(days)
        }

        InfoCard(
            emoji       = "\uD83D\uDCC5",
            title       = stringResource(R.string.plan_sunnah_monthu_title),
            description = stringResource(R.string.plan_sunnah_monthu_body),
        ) {
            val days = remember(viewedYear, viewedMonth) { collectMondaysThursdays(viewedYear, viewedMonth) }
            DatePillRow(days)
        }
    }
}

@Composable
fun InfoCard(
    emoji: String,
    title: String,
    description: String,
    content: @Composable () -> Unit,
) {
    // Full-width flat card with the cream container colour; the caller's content sits below the
    // header and description.
    Card(
        modifier  = Modifier.fillMaxWidth(),
        shape     = RoundedCornerShape(12.dp),
        // Flat, no elevation.
        colors    = CardDefaults.cardColors(containerColor = CardCreamSunnah),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        Column(modifier = Modifier.padding(horizontal = 13.dp, vertical = 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(text = emoji, fontSize = 16.sp)
                Spacer(Modifier.width(8.dp))
                Text(text = title, color = BodyTextSunnah, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
            Spacer(Modifier.height(6.dp))
            Text(
                text       = description,
                color      = SubtleSunnah,
                fontSize   = 11.sp,
                lineHeight = 16.sp,
            )
            Spacer(Modifier.height(10.dp))
            content()
        }
    }
}

@Composable
fun DatePillRow(items: List<SunnahPill>) {
    // An empty list shows the no-upcoming message and returns early, so no FlowRow is laid out.
    if (items.isEmpty()) {
        Text(
            text      = stringResource(R.string.plan_sunnah_no_upcoming),
            color     = SubtleSunnah,
            fontSize  = 11.sp,
        )
        return
    }
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalArrangement   = Arrangement.spacedBy(5.dp),
    ) {
        items.forEach { item ->
            val bg = when {
                item.isToday  -> Color(0x33E8A23B)
                item.isFuture -> BrandDeepTeal.copy(alpha = 0.13f)
                else          -> PillPastBgSunnah
            }
            val fg = when {
                // Amber text for today; its background above is the same amber at reduced alpha.
                item.isToday  -> Color(0xFFE8A23B)
                item.isFuture -> BrandDeepTeal
                else          -> SubtleSunnah
            }
            Surface(shape = RoundedCornerShape(10.dp), color = bg) {
                Row(
                    modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Each pill reads Gregorian label, a dim separator dot, then the Hijri label
                    // in slightly smaller, lighter text.
                    Text(text = item.gregLabel, color = fg, fontSize = 11.sp, fontWeight = FontWeight.Medium)
                    Text(text = "·", color = fg.copy(alpha = 0.6f), fontSize = 11.sp)
                    Text(text = item.hijriShort, color = fg.copy(alpha = 0.85f), fontSize = 10.sp)
                }
            }
        }
    }
}

// ── Date-collection helpers ──────────────────────────────────────────────────
// All operate on the VIEWED Gregorian (year, month) — 1-based month.

/** Today's date key. */
fun todayKey(): String {
    // Calendar.MONTH is zero-based, so one is added to match the 1-based months the collectors
    // pass to dateKey.
    val c = Calendar.getInstance()
    return CalendarLogBuilder.dateKey(
        c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)
    )
}

/** Millis-since-epoch for today's date (midnight). */
fun todayMs(): Long {
    // Rebuilding from year, month and day drops the time of day, giving local midnight. isFuture
    // is then true only for instants strictly after today's midnight.
    val c = Calendar.getInstance()
    return GregorianCalendar(
        c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)
    ).timeInMillis
}

/**
 * Dhul-Hijjah 1..9 of the Hijri year overlapping the viewed Gregorian month.
 * Skips days falling outside the viewed month. Marks future/today relative to today.
 */
private fun collectDhulHijjahDays(
    year: Int, month: Int, dhjShort: String, arafahSuffix: String,
): List<SunnahPill> {
    val hijriList = CalendarHijriUtil.getHijriMonthsForGregorianMonth(year, month)
    // Pairs are matched by their first value as the Hijri month, and firstOrNull takes the first
    // Dhul-Hijjah in the list. Without one the card gets nothing.
    val dhj = hijriList.firstOrNull { it.first == 12 } ?: return emptyList()
    val (_, hijriYear) = dhj

    val result = mutableListOf<SunnahPill>()
    val today  = todayKey()
    val nowMs  = todayMs()
    val sdf    = SimpleDateFormat("EEE, MMM d", Locale.getDefault())

    // Each of days 1 to 9 is converted and kept only if it lands in the viewed month. If day 1
    // falls on the 28th of a 30-day month, only days 1 to 3 are kept here.
    for (d in 1..9) {
        val greg = CalendarHijriUtil.hijriToGregorian(hijriYear, 12, d)
        if (greg.get(Calendar.YEAR) == year && greg.get(Calendar.MONTH) + 1 == month) {
            val dayNum = greg.get(Calendar.DAY_OF_MONTH)
            // The key is built from the viewed year and month plus the converted day. After the
            // filter these equal the converted date, so it can be compared with todayKey.
            val dateKey = CalendarLogBuilder.dateKey(year, month, dayNum)
            // Day 9 (Arafah) gets the suffix; the other days show only day and month.
            val hijriShort = if (d == 9) "$d $dhjShort · $arafahSuffix" else "$d $dhjShort"
            result += SunnahPill(
                gregLabel  = sdf.format(greg.time),
                hijriShort = hijriShort,
                isFuture   = greg.timeInMillis > nowMs,
                isToday    = dateKey == today,
            )
        }
    }
    return result
}

/**
 * Muharram 9 (Tasua'a) & 10 (Ashura).
 * Returns whichever fall inside the viewed Gregorian month (could be 0, 1, or 2).
 */
private fun collectAshuraTasua(
    year: Int, month: Int,
    muhShort: String, tasuaSuffix: String, ashuraSuffix: String,
): List<SunnahPill> {
    val hijriList = CalendarHijriUtil.getHijriMonthsForGregorianMonth(year, month)
    val muh = hijriList.firstOrNull { it.first == 1 } ?: return emptyList()
    val (_, hijriYear) = muh

    val result = mutableListOf<SunnahPill>()
    val today  = todayKey()
    val nowMs  = todayMs()
    val sdf    = SimpleDateFormat("EEE, MMM d", Locale.getDefault())

    // Each pair holds the Hijri day and its ready-made label. Either, both or neither may fall
    // inside the viewed month.
    listOf(
        9  to "9 $muhShort · $tasuaSuffix",
        10 to "10 $muhShort · $ashuraSuffix",
    ).forEach { (d, label) ->
        val greg = CalendarHijriUtil.hijriToGregorian(hijriYear, 1, d)
        if (greg.get(Calendar.YEAR) == year && greg.get(Calendar.MONTH) + 1 == month) {
            val dayNum = greg.get(Calendar.DAY_OF_MONTH)
            val dateKey = CalendarLogBuilder.dateKey(year, month, dayNum)
            result += SunnahPill(
                gregLabel  = sdf.format(greg.time),
                hijriShort = label,
                isFuture   = greg.timeInMillis > nowMs,
                isToday    = dateKey == today,
            )
        }
    }
    return result
}

/**
 * Six days of Shawwal: every Shawwal day from 2 to 29 (after Eid) inside the viewed month.
 * Marks future/today relative to today.
 */
private fun collectSixDaysShawwal(
    year: Int, month: Int, shawwalShort: String,
): List<SunnahPill> {
    val hijriList = CalendarHijriUtil.getHijriMonthsForGregorianMonth(year, month)
    val shawwal = hijriList.firstOrNull { it.first == 10 } ?: return emptyList()
    val (_, hijriYear) = shawwal

    val result = mutableListOf<SunnahPill>()
    val today  = todayKey()
    val nowMs  = todayMs()
    val sdf    = SimpleDateFormat("EEE, MMM d", Locale.getDefault())

    // Day 1 is excluded and the range stops at 29. Each in-month day becomes a pill, so the list
    // can hold far more than six.
    for (d in 2..29) {
        val greg = CalendarHijriUtil.hijriToGregorian(hijriYear, 10, d)
        if (greg.get(Calendar.YEAR) == year && greg.get(Calendar.MONTH) + 1 == month) {
            val dayNum = greg.get(Calendar.DAY_OF_MONTH)
            val dateKey = CalendarLogBuilder.dateKey(year, month, dayNum)
            result += SunnahPill(
                gregLabel  = sdf.format(greg.time),
                hijriShort = "$d $shawwalShort",
                isFuture   = greg.timeInMillis > nowMs,
                isToday    = dateKey == today,
            )
        }
    }
    return result
}

/**
 * Ayyam al-Bid — Hijri days 13, 14, 15 of every Hijri month overlapping the viewed
 * Gregorian month, excluding forbidden fast days. Sorted by date ascending.
 */
private fun collectAyyamAlBid(year: Int, month: Int): List<SunnahPill> {
    val hijriMonths = CalendarHijriUtil.getHijriMonthsForGregorianMonth(year, month)
    val result = mutableListOf<Pair<Long, SunnahPill>>()
    val today  = todayKey()
    val nowMs  = todayMs()
    val sdf    = SimpleDateFormat("EEE, MMM d", Locale.getDefault())

    // Unlike the other collectors, this loops over every overlapping Hijri month, so the same card
    // can hold days from two Hijri months.
    for ((hm, hy) in hijriMonths) {
        for (d in listOf(13, 14, 15)) {
            val greg = CalendarHijriUtil.hijriToGregorian(hy, hm, d)
            // A converted date outside the viewed year or month is skipped and yields no pill.
            if (greg.get(Calendar.YEAR) != year) continue
            if (greg.get(Calendar.MONTH) + 1 != month) continue
            val dayNum = greg.get(Calendar.DAY_OF_MONTH)
            // The forbidden-day check uses the Gregorian date; a matching day is dropped from the
            // card.
            if (CalendarHijriUtil.isForbiddenFastDay(year, month, dayNum)) continue
            val dateKey = CalendarLogBuilder.dateKey(year, month, dayNum)
            // Millis are kept beside each pill only as the sort key. The month name index is hm -
            // 1 because Hijri months here are 1-based.
            result += greg.timeInMillis to SunnahPill(
                gregLabel  = sdf.format(greg.time),
                hijriShort = "$d ${CalendarHijriUtil.HIJRI_MONTH_NAMES_SHORT[hm - 1]}",
                isFuture   = greg.timeInMillis > nowMs,
                isToday    = dateKey == today,
            )
        }
    }
    // Sort on the date itself; the label starts with the weekday name.
    return result.sortedBy { it.first }.map { it.second }
}

/**
 * Every Monday + Thursday in the viewed Gregorian month.
 */
private fun collectMondaysThursdays(year: Int, month: Int): List<SunnahPill> {
    // GregorianCalendar takes a zero-based month; getActualMaximum gives the real length of the
    // month, for example 29 for February in a leap year.
    val days = GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH)
    val result = mutableListOf<SunnahPill>()
    val today  = todayKey()
    val nowMs  = todayMs()
    val sdf    = SimpleDateFormat("EEE, MMM d", Locale.getDefault())

    for (d in 1..days) {
        val greg = GregorianCalendar(year, month - 1, d)
        val dow = greg.get(Calendar.DAY_OF_WEEK)
        // Only Mondays and Thursdays pass; all other weekdays are ignored.
        if (dow == Calendar.MONDAY || dow == Calendar.THURSDAY) {
            // Skip days on which fasting is forbidden.
            if (CalendarHijriUtil.isForbiddenFastDay(year, month, d)) continue
            // The Hijri label comes from converting the Gregorian date, the reverse of the other
            // collectors.
            val hijri = CalendarHijriUtil.gregorianToHijri(year, month, d)
            val dateKey = CalendarLogBuilder.dateKey(year, month, d)
            result += SunnahPill(
                gregLabel  = sdf.format(greg.time),
                hijriShort = "${hijri.day} ${hijri.monthShort}",
                isFuture   = greg.timeInMillis > nowMs,
                isToday    = dateKey == today,
            )
        }
    }
    return result
}
