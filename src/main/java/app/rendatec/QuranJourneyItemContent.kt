/*
 * Composes one ayah row of the Quran journey list from shared screen state. For the item at an
 * index, it picks the translation text and derives the playing, last-read and read flags from the
 * playback and journey states. It then builds remembered play, mark-read and share actions that
 * receive the same mutable state holders, and hands everything to JourneyAyahItem.
 */
package app.rendatec

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

internal class QuranJourneyItemContent(
    private val items: List<Any?>,
    private val currentSurah: SurahInfo,
    private val mediaPlayer: MediaPlayer,
    private val activity: Activity?,
    private val context: Context,
    private val isLoggedIn: State<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val surahList: List<SurahInfo>,
    private val selectedTranslation: MutableState<TranslationOption>,
    private val loadedTranslations: MutableState<Map<Int, List<String>>>,
    private val playingAyahNum: MutableState<Int?>,
    private val isPlaying: MutableState<Boolean>,
    private val tajweedEnabled: MutableState<Boolean>,
    private val journey: MutableState<QuranJourneyState>,
    private val selectedReciter: MutableState<Reciter>,
    private val continuousPlay: MutableState<Boolean>,
    private val ayahs: MutableState<List<AyahData>>,
    private val sessionPlayCount: MutableState<Int>,
    private val showKhatamDialog: MutableState<Boolean>,
    private val sessionMarkCount: MutableState<Int>,
    private val selectedSurah: MutableState<SurahInfo?>,
    private val shareData: MutableState<ShareData?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every item is expected to be AyahData; any other item makes this cast throw.
        val ayah = items[index] as AyahData
        val option = selectedTranslation.value
        // "none" shows no text and "en" uses the ayah's own translation. Any other code looks up
        // the loaded map by surah number and a zero-based ayah index, so ayah 5 reads entry 4,
        // falling back to the ayah's translation when the lookup gives null.
        val translation = if (option.code == "none") {
            ""
        } else if (option.code == "en") {
            ayah.translation
        } else {
            TranslationManager.getText(
                loadedTranslations.value,
                currentSurah.number,
                ayah.numberInSurah - 1
            ) ?: ayah.translation
        }
        // A row counts as playing only when it is the current ayah and playback is active, so a
        // paused current ayah is not highlighted.
        val isPlayingThis = playingAyahNum.value == ayah.numberInSurah && isPlaying.value
        val enabled = tajweedEnabled.value
        // Both the surah and the ayah must match the journey's last position; the same ayah number
        // in another surah does not count.
        val isLastRead = journey.value.let {
            it.lastSurahNumber == currentSurah.number && it.lastAyahInSurah == ayah.numberInSurah
        }
        val isRead = journey.value.isAyahRead(currentSurah.number, ayah.numberInSurah)
        // Only these keys rebuild the action. The mutable state holders are passed in but are not
        // keys, so swapping a holder alone keeps the old action.
        val onPlay = remember(ayah, mediaPlayer, currentSurah, activity) {
            PlayAyahAction(
                ayah,
                currentSurah,
                activity,
                playingAyahNum,
                mediaPlayer,
                isPlaying,
                selectedReciter,
                continuousPlay,
                ayahs,
                sessionPlayCount
            )
        }
        // The action is rebuilt when any listed value changes; journey, dialog, counter, playback
        // and selection states are handed over without being keys.
        val onMark = remember(
            context, currentSurah, ayah, isLoggedIn, coroutineScope, activity, surahList, mediaPlayer
        ) {
            MarkAyahReadAction(
                context,
                currentSurah,
                ayah,
                coroutineScope,
                activity,
                surahList,
                journey,
                showKhatamDialog,
                isLoggedIn,
                sessionMarkCount,
                mediaPlayer,
                isPlaying,
                playingAyahNum,
                selectedSurah
            )
        }
        // Translation is a key, so changing the selected translation rebuilds the share action
        // with the text now shown.
        val onShare = remember(context, currentSurah, ayah, translation) {
            ShareAyahAction(
                context,
                currentSurah,
                ayah,
                translation,
                shareData
            )
        }

        JourneyAyahItem(
            data = ayah,
            isPlaying = isPlayingThis,
            tajweedEnabled = enabled,
            isLastRead = isLastRead,
            isGlobalAyahMarkedRead = isRead,
            onPlay = onPlay,
            onMarkRead = onMark,
            onShare = onShare,
            translationText = translation
        )
    }
}
