/*
 * Covers the Quran reading journey and playback order. The journey screen marks one ayah, and
 * QuranPlaybackQueue steps forward and back across surah boundaries. It also tests the surah:ayah
 * to global number conversion with juz status, and MarkAyahReadAction at the end of a surah and at
 * the end of the whole text. Journey progress is saved through QuranJourneyManager. The action
 * tests pass mutable Compose states so the test can read what the action changed. readAyahs keys
 * have the form surah_ayah, as the juz sets below show.
 */
package app.rendatec

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.MainScope
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** J36 queue order, J37 journey marking and khatam, juz and global numbers at the edges. */
@RunWith(AndroidJUnit4::class)
class QuranJourneyTest {
    @get:Rule val compose = createComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test fun journeyScreenStartsAndMarksAnAyahRead() {
        // Wipes the saved journey so the screen starts at its begin button.
        context.getSharedPreferences("quran_journey", Context.MODE_PRIVATE).edit().clear().commit()
        // Loads the surahs from the bundled asset; runBlocking is needed because the loader
        // suspends.
        val surahs = runBlocking { loadQuranAsset(context) }.surahs
        compose.setContent { QuranJourneyScreen(allSurahs = surahs, onBack = {}) }
        compose.onNodeWithText("Begin Reading Journey").performClick()
        compose.onNodeWithText("Continue Reading").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Mark as Read", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // The first Mark as Read button belongs to 1:1, so the saved position moves on to 1:2.
        compose.onAllNodes(hasText("Mark as Read", substring = true))[0].performClick()
        compose.onNodeWithText("Read").assertExists()
        val saved = QuranJourneyManager.load(context)
        assertEquals(1, saved.totalRead)
        assertEquals(1 to 2, saved.lastSurahNumber to saved.lastAyahInSurah)
    }

    @Test fun nextAyahCrossesIntoTheNextSurahAndStopsAfterTheLast() {
        // A step inside a surah moves to the next ayah.
        assertEquals(1 to 7, QuranPlaybackQueue.nextAyah(1, 6, autoplay = true))
        // 1:7 is the last ayah of surah 1, so the next ayah is 2:1.
        assertEquals(2 to 1, QuranPlaybackQueue.nextAyah(1, 7, autoplay = true))
        // 114:6 is the last ayah of all, so there is no next ayah and null is returned.
        assertNull(QuranPlaybackQueue.nextAyah(114, 6, autoplay = true))
        assertEquals(1 to 7, QuranPlaybackQueue.previousAyah(2, 1))
        // Nothing comes before 1:1, so previousAyah returns null.
        assertNull(QuranPlaybackQueue.previousAyah(1, 1))
        val item = QuranPlaybackQueue.buildMediaItem(2, 1, RECITERS.first())
        assertEquals("quran:2:1:ar.alafasy", item.mediaId)
        // The audio file is named by the global number: 2:1 is 7 + 1 = 8, because surah 1 has 7
        // ayahs.
        assertTrue(item.localConfiguration!!.uri.toString().endsWith("/quran/audio/128/ar.alafasy/8.mp3"))
    }

    @Test fun juzAndGlobalNumbersAtTheEdges() {
        assertEquals(1, surahAyahToGlobal(1, 1))
        assertEquals(8, surahAyahToGlobal(2, 1))
        // The last ayah, 114:6, is global number 6236.
        assertEquals(6236, surahAyahToGlobal(114, 6))
        // Juz 1 is 1:1..2:141.
        val juz1 = (1..7).map { "1_$it" } + (1..141).map { "2_$it" }
        // Reading all 148 ayahs of juz 1 makes its status COMPLETE.
        assertEquals(JuzStatus.COMPLETE, QuranJourneyState(readAyahs = juz1.toSet()).juzStatus(1))
        assertEquals(JuzStatus.IN_PROGRESS, QuranJourneyState(readAyahs = setOf("2_141")).juzStatus(1))
        // 2:141 lies inside juz 1 and 2:142 lies outside it, so only the first starts the juz.
        assertEquals(JuzStatus.UNSTARTED, QuranJourneyState(readAyahs = setOf("2_142")).juzStatus(1))
        assertEquals(JuzStatus.IN_PROGRESS, QuranJourneyState(readAyahs = setOf("114_6")).juzStatus(30))
        // Juz 31 is out of range, and the expected result is UNSTARTED rather than a failure.
        assertEquals(JuzStatus.UNSTARTED, QuranJourneyState().juzStatus(31))
    }

    @Test fun markingTheLastAyahCountsAKhatam() {
        // Sets up a started journey in storage before the action saves over it.
        QuranJourneyManager.startJourney(context)
        val an_nas = SurahInfo(114, "الناس", "An-Nas", "Mankind", 6, "Meccan")
        // 6235 ayahs are read and 114:6 is pending, so marking it completes all 6236.
        val journey = mutableStateOf(QuranJourneyState(started = true, lastSurahNumber = 114, lastAyahInSurah = 6, totalRead = 6235))
        val showKhatam = mutableStateOf(false)
        val selected = mutableStateOf<SurahInfo?>(an_nas)
        // MarkAyahReadAction builds a callable, and the trailing () runs it at once. Only journey,
        // showKhatam and selected are checked afterwards.
        MarkAyahReadAction(
            context, an_nas, AyahData(6236, 6, "مِنَ ٱلۡجِنَّةِ وَٱلنَّاسِ", "From among the jinn and mankind."),
            MainScope(), null, listOf(an_nas), journey, showKhatam, mutableStateOf(false), mutableStateOf(0),
            MediaPlayer(), mutableStateOf(false), mutableStateOf<Int?>(null), selected,
        )()
        assertTrue(showKhatam.value)
        assertEquals(1, journey.value.khatamCount)
        // A khatam resets totalRead to 0 and moves the position back to surah 1.
        assertEquals(0, journey.value.totalRead)
        assertEquals(1, journey.value.lastSurahNumber)
        val saved = QuranJourneyManager.load(context)
        assertEquals(1, saved.khatamCount)
        // The first khatam is recorded in the history with the label "1st Khatam".
        assertEquals("1st Khatam", saved.khatamHistory.single().ordinalLabel)
        // A khatam does not jump to another surah.
        assertEquals(an_nas, selected.value)
    }

    @Test fun markingAnAyahAdvancesAndTheLastOfASurahMovesToTheNext() {
        QuranJourneyManager.startJourney(context)
        val fatihah = SurahInfo(1, "الفاتحة", "Al-Fatihah", "The Opener", 7, "Meccan")
        val baqarah = SurahInfo(2, "البقرة", "Al-Baqarah", "The Cow", 286, "Medinan")
        var state = QuranJourneyManager.load(context)
        // Marks 1:1 to 1:6, leaving 1:7 as the next ayah.
        for (a in 1..6) state = QuranJourneyManager.markRead(context, state, 1, a, 7)
        assertEquals(1 to 7, state.lastSurahNumber to state.lastAyahInSurah)
        val journey = mutableStateOf(state)
        val selected = mutableStateOf<SurahInfo?>(fatihah)
        MarkAyahReadAction(
            context, fatihah, AyahData(7, 7, "", ""), MainScope(), null, listOf(fatihah, baqarah), journey,
            mutableStateOf(false), mutableStateOf(false), mutableStateOf(0), MediaPlayer(), mutableStateOf(false),
            mutableStateOf<Int?>(null), selected,
        )()
        assertEquals(7, journey.value.totalRead)
        // After 1:7 is read, the saved global position is 8, which is 2:1.
        assertEquals(8, QuranJourneyManager.load(context).lastGlobalAyah)
        // Reading the last ayah of a surah moves the selection to the next surah in the list.
        assertEquals(baqarah, selected.value)
        // All 7 ayahs of surah 1 now count as done.
        assertEquals(7, journey.value.surahDoneCount(1, 7))
    }
}
