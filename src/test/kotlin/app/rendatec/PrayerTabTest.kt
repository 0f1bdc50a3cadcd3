package app.rendatec

import android.content.Context
import android.location.Address
import android.location.Geocoder
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasSetTextAction
import androidx.test.core.app.ApplicationProvider
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Geocoder fed by the test: forward by city name, reverse by nearest known place. */
@Implements(Geocoder::class)
class PrayerFakeGeocoder {
    companion object {
        /**
         * The list is shared by every fake instance; setUp refills it before each test.
         */
        val places = mutableListOf<Address>()
        fun place(city: String, admin: String, country: String, code: String, lat: Double, lng: Double) =
            Address(Locale.US).apply {
                locality = city; adminArea = admin; countryName = country; countryCode = code; latitude = lat; longitude = lng
            }
    }

    @Implementation
    fun getFromLocationName(name: String, max: Int): List<Address> = places.filter { it.locality.equals(name.trim(), true) }.take(max)

    @Implementation
    fun getFromLocation(lat: Double, lng: Double, max: Int): List<Address> =
        places.filter { abs(it.latitude - lat) < 0.05 && abs(it.longitude - lng) < 0.05 }.take(max)
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PrayerFakeGeocoder::class])
class PrayerTabTest {
    @get:Rule val compose = createComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val london = PrayerFakeGeocoder.place("London", "England", "United Kingdom", "GB", 51.5074, -0.1278)
    private val kualaLumpur = PrayerFakeGeocoder.place("Kuala Lumpur", "Wilayah Persekutuan Kuala Lumpur", "Malaysia", "MY", 3.139, 101.687)

    @Before
    fun setUp() {
        Backend.url
        PrayerTimesStandIn.url
        PrayerTimesCache.clear(context)
        // Wipes the preferences file that holds PREF_PRAYER_METHOD, so a method saved by an
        // earlier test cannot carry over.
        context.getSharedPreferences("rendatec_prefs", 0).edit().clear().commit()
        PrayerFakeGeocoder.places.apply { clear(); add(london); add(kualaLumpur) }
    }

    /**
     * Asserts that the day exists, is in the expected zone, and has all seven times as HH:mm in
     * clock order. Zero padding lets a string sort stand in for a time sort.
     */
    private fun assertDay(t: PrayerTimes?, zone: String): PrayerTimes {
        assertNotNull(t); t!!
        assertEquals(zone, t.timezone)
        val order = listOf(t.imsak, t.fajr, t.sunrise, t.dhuhr, t.asr, t.maghrib, t.isha)
        order.forEach { assertTrue(it, Regex("\\d\\d:\\d\\d").matches(it)) }
        assertEquals(order.sorted(), order)
        return t
    }

    @Test
    fun timesForTwoPlacesAndTwoMethodsThroughTheRepositoryAndTheScreen() {
        val repo = PrayerTimesRepository()
        val mwl = assertDay(runBlocking { repo.getPrayerTimes(london.latitude, london.longitude, 3, 0) }, "Europe/London")
        val isna = assertDay(runBlocking { repo.getPrayerTimes(london.latitude, london.longitude, 2, 0) }, "Europe/London")
        // Changing from method 3 to method 2 for the same place must move Fajr and leave Dhuhr
        // unchanged.
        assertNotEquals(mwl.fajr, isna.fajr)
        assertEquals(mwl.dhuhr, isna.dhuhr)
        val hanafi = assertDay(runBlocking { repo.getPrayerTimes(london.latitude, london.longitude, 3, 1) }, "Europe/London")
        // Asr school 1 must give a later Asr than school 0 for the same place and method.
        assertTrue(hanafi.asr > mwl.asr)
        val jakim = assertDay(runBlocking {
            // JAKIM times are fetched by city and state. Zero coordinates are passed, and the
            // Kuala Lumpur zone is still expected.
            fetchPrayerTimes(JAKIM_METHOD, "Kuala Lumpur", "Wilayah Persekutuan Kuala Lumpur", repo, 0.0, 0.0, 0)
        }, "Asia/Kuala_Lumpur")

        // The screen: London from MainActivity's fix (MWL by country), then Kuala Lumpur typed (JAKIM).
        compose.setContent { PrayerScreen(london.latitude, london.longitude, {}, {}) }
        // The screen loads asynchronously, so the test waits up to 15 s for the Isha text before
        // checking anything else.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(mwl.isha)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(mwl.fajr).assertExists()
        compose.onNodeWithText("United Kingdom", substring = true).assertExists()
        // The day the screen showed must also have been written to PrayerTimesCache.
        assertEquals(mwl, PrayerTimesCache.load(context))

        compose.onNodeWithContentDescription("Search city").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Kuala Lumpur")
        compose.onNodeWithText("Search").performClick()
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(jakim.isha)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(jakim.fajr).assertExists()
        // After a Malaysian city is typed, the screen must have saved JAKIM_METHOD as the method
        // preference.
        assertEquals(JAKIM_METHOD, context.getSharedPreferences("rendatec_prefs", 0).getInt(PREF_PRAYER_METHOD, 0))
    }

    @Test
    fun withoutAFixACachedOrTypedPlaceTheScreenAsksForACity() {
        // With null coordinates, an empty cache and no typed city, the screen has no place to
        // show.
        compose.setContent { PrayerScreen(null, null, {}, {}) }
        compose.onNodeWithText("No location yet", substring = true).assertExists()
        compose.onNodeWithContentDescription("Search city").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Atlantis")
        compose.onNodeWithText("Search").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("City not found", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }
}
