/*
 * Shows the support sheet after 1.5 s, either as an on-open prompt for non-supporters or as a
 * recurring one, then records the prompt and logs which trigger fired.
 */
package app.rendatec

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

class SupportSheetPromptAction(
    private val context: Context,
    private val showSupportSheetState: MutableState<Boolean>
) {
    suspend fun run() {
        if (SupportPromptManager.shouldShowOnOpen(context)
            && !SupportPromptManager.isSupporter(context)
        ) {
            delay(1500)
            showSupportSheetState.value = true
            SupportPromptManager.markPrompted(context)
            FirebaseAnalyticsHelper.logSupportSheetShown("auto_session_3")
        } else if (SupportPromptManager.shouldShowRecurring(context)) {
            delay(1500)
            showSupportSheetState.value = true
            SupportPromptManager.markPrompted(context)
            FirebaseAnalyticsHelper.logSupportSheetShown("recurring_5day")
        }
    }
}
