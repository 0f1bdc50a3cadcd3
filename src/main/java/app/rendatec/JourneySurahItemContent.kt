/*
 * Bridges a lazy list's per-index call to JourneySurahItem using the shared journey and audio
 * state. A row is flagged as the current one when its surah number equals the journey's
 * lastSurahNumber.
 */
package app.rendatec

import android.media.MediaPlayer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Renders the surah row at index i; clicking it stops audio and selects the surah
internal class JourneySurahItemContent(
    private val items: List<SurahInfo>,
    private val mediaPlayer: MediaPlayer,
    private val journey: MutableState<QuranJourneyState>,
    private val isPlaying: MutableState<Boolean>,
    private val playingAyahNum: MutableState<Int?>,
    private val selectedSurah: MutableState<SurahInfo?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val surah = items[i]
        val currentJourney = journey.value
        JourneySurahItem(
            surah,
            currentJourney,
            currentJourney.lastSurahNumber == surah.number
        ) {
            // Playback is cleared before selection so the previous surah's ayah audio and playing
            // marker do not carry over to the new surah.
            stopAudio(mediaPlayer, isPlaying, playingAyahNum)
            selectedSurah.value = surah
        }
    }
}
