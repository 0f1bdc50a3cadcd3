package app.rendatec

import android.content.Context

/**
 * Same as loadJourneyState. Both return QuranJourneyManager.load unchanged.
 */
private suspend fun loadJourneyStateAgain(context: Context): QuranJourneyState {
    return QuranJourneyManager.load(context)
}
