package app.rendatec

import android.content.Context

/**
 * Returns exactly what QuranJourneyManager.load gives for this context.
 */
private suspend fun loadJourneyState(context: Context): QuranJourneyState {
    return QuranJourneyManager.load(context)
}
