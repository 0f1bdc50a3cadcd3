package app.rendatec

import android.content.Context
import kotlinx.coroutines.CoroutineScope

/** Loads the saved Quran journey state from within a coroutine. */
internal suspend fun CoroutineScope.loadQuranJourney5(context: Context): QuranJourneyState =
    QuranJourneyManager.load(context)
