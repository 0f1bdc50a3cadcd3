/*
 * Logs a share event, then places a ShareData.Ayah in shareData with the Arabic text, the
 * translation, the surah name and a reference such as "2:255" for surah 2, ayah 255.
 */
package app.rendatec

import android.content.Context

import androidx.compose.runtime.MutableState

internal class ShareAyahAction(
    private val context: Context,
    private val currentSurah: SurahInfo,
    private val ayah: AyahData,
    private val displayTranslation: String,
    private val shareData: MutableState<ShareData?>
) : () -> Unit {
    override fun invoke() {
        FirebaseAnalyticsHelper.logQuranAyahShared(context, currentSurah.number, ayah.numberInSurah)
        shareData.value = ShareData.Ayah(
            ayah.arabicText, displayTranslation,
            currentSurah.englishName,
            "${currentSurah.number}:${ayah.numberInSurah}"
        )
    }
}
