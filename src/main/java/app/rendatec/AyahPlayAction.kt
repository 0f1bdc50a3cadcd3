/*
 * Handles a click on an ayah's play button. It always passes the surah, the ayah, the selected
 * reciter and the continuous-play flag to QuranAudioController.toggleOrPlay. When the ayah was not
 * current at composition, it also logs the play and updates the session play count.
 */
package app.rendatec

import android.app.Activity
import android.content.Context

import androidx.compose.runtime.MutableState

internal class AyahPlayAction(
    private val isThisAyahCurrent: Boolean,
    private val context: Context,
    private val currentSurah: SurahInfo,
    private val ayah: AyahData,
    private val activity: Activity?,
    private val selectedReciter: MutableState<Reciter>,
    private val continuousPlay: MutableState<Boolean>,
    private val sessionPlayCount: MutableState<Int>,
) : (() -> Unit) {
    override fun invoke() {
        QuranAudioController.toggleOrPlay(
            context = context,
            surah = currentSurah.number,
            ayah = ayah.numberInSurah,
            reciter = selectedReciter.value,
            autoplay = continuousPlay.value,
        )
        // Only a newly started ayah counts as a play.
        if (!isThisAyahCurrent) {
            FirebaseAnalyticsHelper.logQuranAyahPlayed(
                surahNumber = currentSurah.number,
                ayahNumber = ayah.numberInSurah,
                reciterName = selectedReciter.value.name,
            )
            // Without an activity nothing is recorded and the count stays as it was; otherwise the
            // returned value replaces the count for the next call.
            activity?.let {
                sessionPlayCount.value = InAppReviewManager.recordActionAndMaybeRequest(
                    activity = it,
                    currentCount = sessionPlayCount.value,
                )
            }
        }
    }
}
