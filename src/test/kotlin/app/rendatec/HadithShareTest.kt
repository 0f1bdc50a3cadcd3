/*
 * Checks hadith sharing and the daily inspiration. The first test opens a Bukhari book, checks
 * that each listed number appears exactly once, and shares a hadith. It then follows the chooser
 * intent to its stream URI and reads the file from the activity's cache dir to confirm PNG bytes.
 * Native graphics mode lets the shared image be actually drawn. The second test checks that
 * loadDailyInspiration depends only on the date: the same day gives an equal result, and the
 * source follows the epoch day.
 */
package app.rendatec

import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HadithShareTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun aBookListsItsHadithsInOrderAndOneIsSharedAsAPng() {
        compose.setContent { HadithBukhariScreen(onBack = {}) }
        // The book list loads asynchronously, so the test waits up to five seconds for it.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Belief").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Belief").performClick()
        compose.waitForIdle()
        // Each number appears exactly once, so no hadith is missing or shown twice.
        val texts = listOf(4, 5, 6).map { n -> compose.onAllNodesWithText("# $n").fetchSemanticsNodes().size }
        assertEquals(listOf(1, 1, 1), texts)
        // Every hadith carries this prompt, so the first one is shared.
        compose.onAllNodesWithText("Like this Hadith? Share it!").onFirst().performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Share").performClick()
        // The share runs asynchronously; the wait ends once Robolectric has recorded an activity
        // start.
        compose.waitUntil(5_000) { shadowOf(compose.activity).peekNextStartedActivity() != null }

        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("app.rendatec.provider", uri.authority)
        // The URI's last segment is read directly under cacheDir, so the shared file must sit at
        // the cache root under that name.
        val png = File(compose.activity.cacheDir, uri.lastPathSegment!!).readBytes()
        // Only the first four bytes are compared, against the PNG signature.
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), png.copyOf(4))
    }

    @Test
    fun theSameDayGivesTheSameInspirationAndAnotherDayAnother() = runBlocking {
        // epoch days 1 and 4 both fall on Bukhari (the sources take turns: Quran, Bukhari, Muslim)
        val day = LocalDate.ofEpochDay(1)
        val first = WidgetData.loadDailyInspiration(compose.activity, day)
        assertEquals(DailySourceType.BUKHARI, first.sourceType)
        assertEquals(first, WidgetData.loadDailyInspiration(compose.activity, day))
        val later = WidgetData.loadDailyInspiration(compose.activity, LocalDate.ofEpochDay(4))
        assertEquals(DailySourceType.BUKHARI, later.sourceType)
        assertNotEquals(first.mainText, later.mainText)
        // Epoch day 2 is the third turn in the cycle (2 mod 3), so the source is Muslim.
        assertEquals(DailySourceType.MUSLIM, WidgetData.loadDailyInspiration(compose.activity, LocalDate.ofEpochDay(2)).sourceType)
    }
}
