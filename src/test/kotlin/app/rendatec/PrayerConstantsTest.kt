package app.rendatec

import org.junit.Assert.assertEquals
import org.junit.Test

class PrayerConstantsTest {
    @Test
    fun methodByCountry() {
        assertEquals(JAKIM_METHOD, getDefaultMethodForCountry("my"))
        assertEquals(KHEU_METHOD, getDefaultMethodForCountry("BN"))
        assertEquals(2, getDefaultMethodForCountry("US"))
        assertEquals(3, getDefaultMethodForCountry("XX"))
    }

    @Test
    fun malaysianZoneByCityAndState() {
        assertEquals("WLY01", getMalaysianZone("Putrajaya", ""))
        assertEquals("SGR03", getMalaysianZone("Klang", "Selangor"))
        assertEquals("SGR01", getMalaysianZone("Shah Alam", "Selangor"))
        assertEquals("JHR04", getMalaysianZone("Muar", "Johor"))
        assertEquals("WLY01", getMalaysianZone("Nowhere", "Unknown"))
    }
}
