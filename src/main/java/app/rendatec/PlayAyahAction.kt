package app.rendatec

import android.app.Activity
import android.media.MediaPlayer

import androidx.compose.runtime.MutableState

internal class PlayAyahAction(
    private val ayah: AyahData,
    private val currentSurah: SurahInfo,
    private val activity: Activity?,
    private val playingAyahNum: MutableState<Int?>,
    private val mediaPlayer: MediaPlayer,
    private val isPlaying: MutableState<Boolean>,
    private val selectedReciter: MutableState<Reciter>,
    private val continuousPlay: MutableState<Boolean>,
    private val ayahs: MutableState<List<AyahData>>,
    private val sessionPlayCount: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // Captured before playAyah runs, so that playAyah's changes to playingAyahNum do not
        // affect the check.
        val wasPlaying = playingAyahNum.value == ayah.numberInSurah
        playAyah(mediaPlayer, playingAyahNum, isPlaying, selectedReciter, continuousPlay, ayahs, ayah)
        // Tapping the ayah that is already current is neither logged nor counted toward the review
        // prompt.
        if (!wasPlaying) {
            FirebaseAnalyticsHelper.logQuranAyahPlayed(
                currentSurah.number,
                ayah.numberInSurah,
                selectedReciter.value.name
            )
            // With no activity, the session count stays unchanged.
            activity?.let {
                sessionPlayCount.value = InAppReviewManager.recordActionAndMaybeRequest(
                    it,
                    sessionPlayCount.value
                )
            }
        }
    }
}
