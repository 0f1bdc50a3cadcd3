/*
 * Marks one ayah as read: it advances the shared journey through QuranJourneyManager.markRead,
 * logs analytics, and then reacts to what changed. A rise in khatamCount opens the completion
 * dialog. A change of lastSurahNumber without a khatam switches the view to the next surah.
 * Logged-in users get a background cloud push. When an activity is present, the session mark
 * counter goes through the in-app review manager.
 */
package app.rendatec

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MarkAyahReadAction(
    private val context: Context,
    private val currentSurah: SurahInfo,
    private val ayah: AyahData,
    private val coroutineScope: CoroutineScope,
    private val activity: Activity?,
    private val surahList: List<SurahInfo>,
    private val journey: MutableState<QuranJourneyState>,
    private val showKhatamDialog: MutableState<Boolean>,
    private val isLoggedIn: State<Boolean>,
    private val sessionMarkCount: MutableState<Int>,
    private val mediaPlayer: MediaPlayer,
    private val isPlaying: MutableState<Boolean>,
    private val playingAyahNum: MutableState<Int?>,
    private val selectedSurah: MutableState<SurahInfo?>
) : () -> Unit {
    override fun invoke() {
        // The previous state is kept so the khatam count and last surah can be compared after the
        // update.
        val old = journey.value
        journey.value =
            QuranJourneyManager.markRead(context, old, currentSurah.number, ayah.numberInSurah, currentSurah.numberOfAyahs)
        FirebaseAnalyticsHelper.logQuranAyahMarkedRead(
            context, currentSurah.number, ayah.numberInSurah,
            currentSurah.englishName
        )
        val completedKhatam = journey.value.khatamCount > old.khatamCount
        if (completedKhatam) {
            showKhatamDialog.value = true
            FirebaseAnalyticsHelper.logQuranKhatamCompleted(journey.value.khatamCount)
        }
        // Only sync to cloud if logged in
        if (isLoggedIn.value) {
            coroutineScope.launch { QuranSyncManager.pushToCloud(context) }
        }
        activity?.let {
            sessionMarkCount.value = InAppReviewManager.recordActionAndMaybeRequest(
                it,
                sessionMarkCount.value
            )
        }
        // Auto-advance to next surah only if celebration didn't trigger
        val newJourney = journey.value
        if (newJourney.lastSurahNumber != old.lastSurahNumber && !completedKhatam) {
            // If the new last surah is not in surahList, nothing is selected and the current surah
            // stays open.
            val nextSurah = surahList.find { it.number == newJourney.lastSurahNumber }
            if (nextSurah != null) {
                stopAudio(mediaPlayer, isPlaying, playingAyahNum)
                selectedSurah.value = nextSurah
            }
        }
    }
}
