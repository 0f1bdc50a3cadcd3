/*
 * Checks CalendarHijriUtil converting both ways on three known days, one of them the last day of a
 * Hijri year next to the first day of the following year.
 */
package app.rendatec

import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test

class CalendarHijriUtilTest {
    @Test
    fun convertsBothWaysOnTheTabularCalendar() {
        // 1 Ramadan 1445 fell on 11 March 2024; the arithmetic calendar starts 1446 on 8 July 2024
        assertEquals(CalendarHijriUtil.HijriDate(1, 9, 1445), CalendarHijriUtil.gregorianToHijri(2024, 3, 11))
        assertEquals(CalendarHijriUtil.HijriDate(30, 12, 1445), CalendarHijriUtil.gregorianToHijri(2024, 7, 7))
        assertEquals(CalendarHijriUtil.HijriDate(1, 1, 1446), CalendarHijriUtil.gregorianToHijri(2024, 7, 8))
        val back = CalendarHijriUtil.hijriToGregorian(1445, 9, 1)
        // Calendar months are zero-based, so the expected month is Calendar.MARCH, not the 3
        // passed to gregorianToHijri.
        assertEquals(listOf(2024, Calendar.MARCH, 11), listOf(back.get(Calendar.YEAR), back.get(Calendar.MONTH), back.get(Calendar.DAY_OF_MONTH)))
    }
}
