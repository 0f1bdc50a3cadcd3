/*
 * Handles a click on an ayah's share button. It logs the share, then sets shareData to a
 * ShareData.Ayah holding the Arabic text, the shown translation, the surah's English name and the
 * verse reference.
 */
package app.rendatec

import android.content.Context

import androidx.compose.runtime.MutableState

internal class AyahShareAction(
    private val context: Context,
    private val currentSurah: SurahInfo,
    private val ayah: AyahData,
    private val displayTranslation: String,
    private val shareData: MutableState<ShareData?>,
) : (() -> Unit) {
    override fun invoke() {
        FirebaseAnalyticsHelper.logQuranAyahShared(
            context = context,
            surahNumber = currentSurah.number,
            ayahNumber = ayah.numberInSurah,
        )
        // The reference is surah:ayah, e.g. surah 2, ayah 255 gives "2:255"; the translation may
        // be empty.
        shareData.value = ShareData.Ayah(
            arabicText = ayah.arabicText,
            translation = displayTranslation,
            surahName = currentSurah.englishName,
            verseRef = "${currentSurah.number}:${ayah.numberInSurah}",
        )
    }
}
