/*
 * Covers the guide screens. The qibla tests check the bearing maths, then drive QiblaScreen
 * through a shadow rotation-vector sensor: they send quaternion events for chosen headings and
 * read the turn hint, and they report low accuracy to bring up the calibration hint. Devices
 * without that sensor get the fallback card. The wudhu, salat and hajj tests check list order and
 * that tapping a step reveals its details. String ids are looked up by name through reflection,
 * and QiblaScreen is wrapped so header strings absent from the resources render as a hex id
 * instead of throwing.
 */
package app.rendatec

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import kotlin.math.cos
import kotlin.math.sin

@RunWith(AndroidJUnit4::class)
class GuidesScreensTest {
    @get:Rule val compose = createComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    /**
     * RendaTecHeader reads home_profile_content_desc and settings_title, whose values other areas
     * write; until they are merged, a missing string reads as its id here.
     */
    @Composable
    private fun WithHeaderStrings(content: @Composable () -> Unit) {
        val base = LocalContext.current
        // The subclass shares the base assets, metrics and configuration, and only getString(Int)
        // is overridden, so every other lookup behaves as usual.
        val res = object : Resources(base.assets, base.resources.displayMetrics, base.resources.configuration) {
            // A missing id yields "#" followed by the id in hex, rather than
            // Resources.NotFoundException.
            override fun getString(id: Int): String =
                try { super.getString(id) } catch (_: NotFoundException) { "#" + Integer.toHexString(id) }
        }
        val wrapped = object : ContextWrapper(base) { override fun getResources() = res }
        // Composables inside content that read LocalContext get the wrapper and so these
        // resources.
        CompositionLocalProvider(LocalContext provides wrapped, content = content)
    }

    /**
     * R.string ids are static int fields, hence getInt(null); an unknown name throws
     * NoSuchFieldException from reflection.
     */
    private fun str(name: String) = ctx.getString(R.string::class.java.getField(name).getInt(null))

    @Test
    fun qiblaBearingFromKnownPlacesAndHeadingHints() {
        // Bearings are checked to within half a degree.
        assertEquals(292.5, calculateQiblaDirection(3.139, 101.6869), 0.5) // Kuala Lumpur
        assertEquals(119.0, calculateQiblaDirection(51.5074, -0.1278), 0.5) // London

        Backend.url
        val sm = ctx.getSystemService(SensorManager::class.java)
        // Registering a rotation-vector sensor with the shadow SensorManager gives QiblaScreen a
        // compass to listen to; the later tests show that without one it shows the fallback card.
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)
        shadowOf(sm).addSensor(sensor)
        compose.setContent { WithHeaderStrings { QiblaScreen(51.5074, -0.1278) } }
        compose.onAllNodesWithText("118°").assertCountEquals(2) // compass centre and bearing stat
        // The distance argument is passed as the string the screen formats, not as a number.
        compose.onNodeWithText(ctx.getString(R.string.qibla_distance_km, "4794")).assertExists()

        // Heading (azimuth) from a rotation vector turned about the z axis.
        fun face(azimuth: Double) = compose.runOnIdle {
            // The events are rotation quaternions about z, (0, 0, sin(θ/2), cos(θ/2)), with θ the
            // negated heading in radians. For face(200.0), half is −100°, giving z ≈ −0.985 and w
            // ≈ −0.174.
            val half = Math.toRadians(-azimuth) / 2
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(floatArrayOf(0f, 0f, sin(half).toFloat(), cos(half).toFloat())).build())
        }
        face(0.0)
        // Facing 0 with the bearing at about 118°, the shorter turn is clockwise, so the hint says
        // right by 118.
        compose.onNodeWithText(ctx.getString(R.string.qibla_rotate_right, 118)).assertExists()
        face(200.0)
        // From 200 the bearing lies about 81° anticlockwise, so the hint switches to left.
        compose.onNodeWithText(ctx.getString(R.string.qibla_rotate_left, 81)).assertExists()
        face(119.0)
        compose.onNodeWithText(ctx.getString(R.string.qibla_aligned)).assertExists()

        compose.onNodeWithText(str("qibla_calibrate_hint")).assertDoesNotExist()
        // Every registered listener is told accuracy is low; until then the calibration hint stays
        // hidden.
        compose.runOnIdle { shadowOf(sm).listeners.forEach { it.onAccuracyChanged(sensor, SensorManager.SENSOR_STATUS_ACCURACY_LOW) } }
        compose.onNodeWithText(str("qibla_calibrate_hint")).assertExists()
    }

    @Test
    fun qiblaWithoutCompassShowsTheFallbackCard() {
        Backend.url
        // With no coordinates the fallback card names a city and shows the flag that
        // countryCodeToFlag builds for its country code.
        compose.setContent { WithHeaderStrings { QiblaScreen(null, null) } }
        compose.onNodeWithText(str("qibla_no_compass_title")).assertExists()
        compose.onNodeWithText("Kuala Lumpur, Malaysia").assertExists()
        compose.onNodeWithText(countryCodeToFlag("MY")).assertExists()
    }

    @Test
    fun qiblaWithOnlyAMagnetometerShowsTheFallbackCard() {
        Backend.url
        // A magnetometer alone still counts as no compass here; only the rotation-vector case
        // shows the compass.
        shadowOf(ctx.getSystemService(SensorManager::class.java)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD))
        compose.setContent { WithHeaderStrings { QiblaScreen(51.5074, -0.1278) } }
        compose.onNodeWithText(str("qibla_no_compass_title")).assertExists()
    }

    @Test
    fun wudhuTabListsItsStepsInOrderAndAStepOpensItsDetails() {
        compose.setContent { WudhuSalatScreen(onBack = {}) }
        // Reads each step title's top in root coordinates; strictly rising values mean the 12
        // steps are laid out top to bottom.
        val tops = (1..12).map { n ->
            compose.onNodeWithText(str("wudhu_step${n}_title")).fetchSemanticsNode().positionInRoot.y
        }
        assertTrue("steps in order: $tops", tops.zipWithNext().all { (a, b) -> a < b })

        // Details stay hidden until the step is opened, and closing returns to the list.
        compose.onNodeWithText(str("wudhu_step10_details")).assertDoesNotExist()
        compose.onNodeWithText(str("wudhu_step10_title")).performScrollTo().performClick()
        compose.onNodeWithText(str("wudhu_step10_details")).assertExists()
        compose.onNodeWithText(str("wudhu_step10_note")).assertExists()
        compose.onNodeWithContentDescription(str("wudhu_salat_close_desc")).performClick()
        compose.onNodeWithText(str("wudhu_step1_title")).assertExists()

        compose.onNodeWithText(str("wudhu_salat_tab_salat")).performClick()
        compose.onNodeWithText(str("salat_step13_title")).assertExists()
        compose.onNodeWithText(str("salat_step1_title")).performClick()
        compose.onNodeWithText(str("prayer_niyyah_section_header")).assertExists()
        // The niyyah section shows each prayer name followed by a count, 3 for maghrib.
        compose.onNodeWithText(str("prayer_name_maghrib") + " · 3").assertExists()
        compose.onNodeWithText(str("niyyah_meaning_isha")).assertExists()
    }

    @Test
    fun hajjListOpensAStepsDetails() {
        compose.setContent { HajjUmrahScreen(onBack = {}) }
        compose.onNodeWithText("Umrah").assertExists()
        // The step's text appears only once its row is opened, and Back returns to the list of
        // Umrah steps.
        compose.onNodeWithText("Bathe, trim nails", substring = true).assertDoesNotExist()
        compose.onNodeWithText("Ihram for Umrah").performClick()
        compose.onNodeWithText("Bathe, trim nails", substring = true).assertExists()
        compose.onNodeWithText("Labbaika Allahumma 'umrah").assertExists()
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("Tawaf of Umrah").assertExists()
    }
}
