/*
 * Checks the bundled Quran data and its reader. loadQuranAsset must return every surah and ayah,
 * agree with the static count table and the global numbering, and put the Bismillah only where it
 * belongs. TranslationManager must load a listed translation and return an empty result for one
 * not in the package. QuranBrowseScreen, set directly as Compose content, must open a surah on tap
 * and swap its translation text when another option is picked.
 */
package app.rendatec

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** J34/J35: the generated asset, translations, and reading a surah in the browse screen. */
@RunWith(AndroidJUnit4::class)
class QuranReadingTest {
    @get:Rule val compose = createComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test fun assetHoldsTheWholeQuranWithBismillahOnlyWhereItBelongs() {
        val data = runBlocking { loadQuranAsset(context) }
        assertEquals(114, data.surahs.size)
        // 6236 is the Quran's total ayah count, summed over all 114 per-surah lists.
        assertEquals(6236, data.ayahsBySurah.values.sumOf { it.size })
        // Counts agree with the static table behind the queue, juz and global numbers.
        data.surahs.forEach { assertEquals(QuranPlaybackQueue.ayahCount(it.number), it.numberOfAyahs) }
        // Ayah numbers are global, so the last ayah of surah 114 must carry the number
        // surahAyahToGlobal gives for 114:6.
        assertEquals(surahAyahToGlobal(114, 6), data.ayahsBySurah[114]!!.last().number)
        // Al-Fatihah keeps the Bismillah as its first ayah; Al-Baqarah starts without it.
        assertTrue(data.ayahsBySurah[1]!![0].arabicText.startsWith("بِسۡمِ"))
        assertEquals("الٓمٓ", data.ayahsBySurah[2]!![0].arabicText)
        assertEquals("", data.ayahsBySurah[2]!![0].tajweedText)
    }

    @Test fun translationReplacesTheEnglishAndAMissingOneFallsBack() {
        val indonesian = runBlocking { TranslationManager.load(context, TRANSLATION_OPTIONS.first { it.code == "id" }) }
        assertEquals(114, indonesian.size)
        // Index 0 of surah 2 is its first ayah, so the ayah argument here counts from zero.
        assertEquals("Alif Lām Mīm", TranslationManager.getText(indonesian, 2, 0))
        // The package has no Malay: nothing loads and the reader shows the English.
        val malay = runBlocking { TranslationManager.load(context, TRANSLATION_OPTIONS.first { it.code == "ms" }) }
        assertTrue(malay.isEmpty())
    }

    @Test fun browseScreenShowsASurahsAyahsAndSwitchesTranslation() {
        val surahs = runBlocking { loadQuranAsset(context) }.surahs
        compose.setContent { QuranBrowseScreen(surahList = surahs, onBack = {}) }
        compose.onNodeWithText("Al-Baqarah").performClick()
        // Ayahs load after the tap, so the test polls for up to 10 s for the default English text
        // before asserting.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Alif, Lam, Meem", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("الٓمٓ").assertExists()
        // The screen still shows a Bismillah line for Al-Baqarah, even though the asset's first
        // ayah for it lacks one.
        compose.onNodeWithText("بِسْمِ", substring = true).assertExists()

        compose.onNodeWithText("Translation: EN").performClick()
        compose.onNodeWithText("Indonesian (Kemenag)").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Alif Lām Mīm")).fetchSemanticsNodes().isNotEmpty() }
        // Once Indonesian has loaded, no English text of that ayah remains on screen.
        compose.onNodeWithText("Alif, Lam, Meem", substring = true).assertDoesNotExist()
    }
}
