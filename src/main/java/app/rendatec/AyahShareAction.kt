package app.rendatec

import android.content.Context

import androidx.compose.runtime.MutableState

internal class AyahShareAction(
    private val context: Context,
    private val currentSurah: SurahInfo,
    private val ayah: AyahData,
    private val displayTranslation: String?,
    private val shareData: MutableState<ShareData?>,
) : (() -> Unit) {
    override fun invoke() {
        FirebaseAnalyticsHelper.logQuranAyahShared(
            context = context,
            surah = currentSurah.number,
            ayah = ayah.numberInSurah,
        )
        // The reference is surah:ayah, e.g. surah 2, ayah 255 gives "2:255"; the translation may
        // be null or empty.
        shareData.value = ShareData.Ayah(
            arabic = ayah.arabicText,
            translation = displayTranslation,
            surah = currentSurah.englishName,
            reference = "${currentSurah.number}:${ayah.numberInSurah}",
        )
    }
}
