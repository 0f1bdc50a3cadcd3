/*
 * Plays or toggles one ayah's audio on a single shared MediaPlayer whose status is mirrored into
 * Compose state. PlayAyahAction records whether the tapped ayah was already current before it
 * hands off to playAyah. Because of that, analytics and the review counter fire only when a new
 * ayah starts, not on pause or resume. playAyah and stopAudio keep playingAyahNum and isPlaying in
 * step with the player.
 */
package app.rendatec

import android.app.Activity
import android.media.MediaPlayer
import android.util.Log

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
        // Read before playAyah, which overwrites playingAyahNum with this ayah's number.
        val wasCurrent = playingAyahNum.value == ayah.numberInSurah
        playAyah(mediaPlayer, playingAyahNum, isPlaying, selectedReciter, continuousPlay, ayahs, ayah)
        if (!wasCurrent) {
            FirebaseAnalyticsHelper.logQuranAyahPlayed(
                currentSurah.number,
                ayah.numberInSurah,
                selectedReciter.value.name
            )
            activity?.let {
                sessionPlayCount.value = InAppReviewManager.recordActionAndMaybeRequest(
                    it,
                    sessionPlayCount.value
                )
            }
        }
    }
}

/**
 * The journey's MediaPlayer path. Tapping the ayah that is current pauses or resumes it; another
 * ayah restarts the player on that ayah's audio. When an ayah ends and continuous play is on, the
 * next ayah of [ayahs] follows.
 */
internal fun playAyah(
    mediaPlayer: MediaPlayer,
    playingAyahNum: MutableState<Int?>,
    isPlaying: MutableState<Boolean>,
    selectedReciter: MutableState<Reciter>,
    continuousPlay: MutableState<Boolean>,
    ayahs: MutableState<List<AyahData>>,
    ayah: AyahData,
) {
    if (playingAyahNum.value == ayah.numberInSurah) {
        if (isPlaying.value) mediaPlayer.pause() else mediaPlayer.start()
        isPlaying.value = !isPlaying.value
        return
    }
    // Returns the player to idle so setDataSource is allowed for the new ayah.
    mediaPlayer.reset()
    playingAyahNum.value = ayah.numberInSurah
    // Stays false until the asynchronous prepare finishes and the prepared listener starts
    // playback.
    isPlaying.value = false
    try {
        mediaPlayer.setDataSource(QuranPlaybackQueue.audioUrl(ayah.number, selectedReciter.value))
        mediaPlayer.setOnPreparedListener {
            it.start()
            isPlaying.value = true
        }
        mediaPlayer.setOnCompletionListener {
            isPlaying.value = false
            // The next ayah is looked up by numberInSurah + 1, e.g. after ayah 7 it looks for 8.
            // At the surah's last ayah none is found.
            val next = ayahs.value.firstOrNull { it.numberInSurah == ayah.numberInSurah + 1 }
            if (continuousPlay.value && next != null) {
                // The call re-enters with a different ayah, so it takes the reset-and-load path
                // rather than the toggle.
                playAyah(mediaPlayer, playingAyahNum, isPlaying, selectedReciter, continuousPlay, ayahs, next)
            } else {
                playingAyahNum.value = null
            }
        }
        mediaPlayer.prepareAsync()
    } catch (e: Exception) {
        Log.e("RendaTec", "Ayah audio error: ${e.message}")
        // Clearing the number lets a later tap on the same ayah retry loading instead of toggling.
        playingAyahNum.value = null
    }
}

/** Stops the journey's player; reset() is valid in every player state. */
internal fun stopAudio(mediaPlayer: MediaPlayer, isPlaying: MutableState<Boolean>, playingAyahNum: MutableState<Int?>) {
    mediaPlayer.reset()
    isPlaying.value = false
    playingAyahNum.value = null
}
