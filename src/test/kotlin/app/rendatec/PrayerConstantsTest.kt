/*
 * Checks three lookups: the default calculation method and Asr school for a country code, the
 * current and next prayer near midnight, and the Malaysian zone for a city and state. The day-edge
 * test builds PrayerTimes values whose times crowd the two ends of the day. It reads the real UTC
 * clock and asserts only the cases whose condition holds at that minute, so the clock never has to
 * be stubbed.
 */
package app.rendatec

import org.junit.Assert.assertEquals
import org.junit.Test

class PrayerConstantsTest {
    @Test
    fun methodByCountry() {
        // Lowercase "my" and uppercase "BN" are both accepted, so the case of the code does not
        // matter here.
        assertEquals(JAKIM_METHOD, getDefaultMethodForCountry("my"))
        assertEquals(KHEU_METHOD, getDefaultMethodForCountry("BN"))
        assertEquals(2, getDefaultMethodForCountry("US"))
        // A code that is not listed falls back to method 3.
        assertEquals(3, getDefaultMethodForCountry("XX"))
        // The Asr school lookup also accepts a lowercase code: "pk" gives school 1, and "MY" gives
        // school 0.
        assertEquals(1, getDefaultAsrSchoolForCountry("pk"))
        assertEquals(0, getDefaultAsrSchoolForCountry("MY"))
    }

    @Test
    fun currentAndNextPrayerAtTheDayEdges() {
        fun day(vararg t: String) = PrayerTimes(t[0], t[1], t[2], t[3], t[4], t[5], t[6], timezone = "UTC")
        // The current time is formatted in UTC to match timezone = "UTC". Zero-padded HH:mm
        // strings compare like clock times, so `now < "23:52"` is a valid time comparison.
        val now = java.text.SimpleDateFormat("HH:mm", java.util.Locale.US)
            .apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }.format(java.util.Date())
        // Before Imsak: still last night's Isha, Imsak next.
        if (now < "23:52") assertEquals("Isha" to "Imsak", getCurrentAndNextPrayer(day("23:52", "23:53", "23:54", "23:55", "23:56", "23:57", "23:58")))
        // After Isha: Isha, and Imsak next (tomorrow).
        if (now > "00:06") assertEquals("Isha" to "Imsak", getCurrentAndNextPrayer(day("00:00", "00:01", "00:02", "00:03", "00:04", "00:05", "00:06")))
        // Between Sunrise and Dhuhr.
        if (now > "00:02" && now < "23:57") assertEquals("Sunrise" to "Dhuhr", getCurrentAndNextPrayer(day("00:00", "00:01", "00:02", "23:57", "23:58", "23:59", "23:59")))
    }

    @Test
    fun malaysianZoneByCityAndState() {
        // An empty state still resolves Putrajaya, because the city alone is enough.
        assertEquals("WLY01", getMalaysianZone("Putrajaya", ""))
        assertEquals("SGR03", getMalaysianZone("Klang", "Selangor"))
        // Two cities in Selangor map to different zones, so the city decides the zone within the
        // state.
        assertEquals("SGR01", getMalaysianZone("Shah Alam", "Selangor"))
        assertEquals("JHR04", getMalaysianZone("Muar", "Johor"))
        // An unknown city and an unknown state fall back to WLY01.
        assertEquals("WLY01", getMalaysianZone("Nowhere", "Unknown"))
    }
}
