/*
 * Renders one ayah row of a lazy list. It picks the translation text for the selected option and
 * works out from the shared audio state whether this ayah is current and whether it is playing. It
 * then gives AyahItem remembered play and share actions built from those same values.
 */
package app.rendatec

import android.app.Activity
import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

/**
 * Takes the list and the shared states once, so each row call needs only the index. The states are
 * passed as holders, so the actions read their latest values when clicked.
 */
class AyahItemContent(
    private val items: List<*>,
    private val currentSurah: SurahInfo,
    private val context: Context,
    private val activity: Activity?,
    private val selectedTranslation: MutableState<TranslationOption>,
    private val loadedTranslations: MutableState<Map<Int, List<String>>>,
    private val audioState: State<QuranAudioController.State>,
    private val tajweedEnabled: MutableState<Boolean>,
    private val selectedReciter: MutableState<Reciter>,
    private val continuousPlay: MutableState<Boolean>,
    private val sessionPlayCount: MutableState<Int>,
    private val shareData: MutableState<ShareData?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Every item must be an AyahData; any other element fails this cast.
        val ayah = items[index] as AyahData
        // Any other code looks up the loaded translations by a zero-based index, so ayah 1 reads
        // index 0. It falls back to the ayah's own translation when the lookup gives null.
        val translation = when (selectedTranslation.value.code) {
            "none" -> ""
            "en" -> ayah.translation
            else -> TranslationManager.getText(
                data = loadedTranslations.value,
                surahNum = currentSurah.number,
                ayahIndex = ayah.numberInSurah - 1,
            ) ?: ayah.translation
        }
        val isThisAyahCurrent = audioState.value.surah == currentSurah.number &&
            audioState.value.ayahInSurah == ayah.numberInSurah
        // An ayah that is current but not in the Playing phase shows as not playing, while the
        // play action still treats it as current.
        val isPlayingThis = isThisAyahCurrent &&
            audioState.value.phase == QuranAudioController.Phase.Playing
        AyahItem(
            ayah = ayah,
            isPlaying = isPlayingThis,
            tajweedEnabled = tajweedEnabled.value,
            onPlayClick = remember(isThisAyahCurrent, context, currentSurah, ayah, activity) {
                AyahPlayAction(
                    isThisAyahCurrent = isThisAyahCurrent,
                    context = context,
                    currentSurah = currentSurah,
                    ayah = ayah,
                    activity = activity,
                    selectedReciter = selectedReciter,
                    continuousPlay = continuousPlay,
                    sessionPlayCount = sessionPlayCount,
                )
            },
            onShareClick = remember(context, currentSurah, ayah, translation) {
                // Keyed on translation, so a share after switching translations sends the text
                // being shown.
                AyahShareAction(
                    context = context,
                    currentSurah = currentSurah,
                    ayah = ayah,
                    displayTranslation = translation,
                    shareData = shareData,
                )
            },
            translation = translation,
        )
    }
}
