/*
 * Raises a Compose state flag that shows the exact alarm prompt, once notifications are enabled
 * and the helper reports a prompt is due.
 */
package app.rendatec

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

class ExactAlarmPromptAction(
    private val context: Context,
    private val notifEnabledState: MutableState<Boolean>,
    private val showExactAlarmPromptState: MutableState<Boolean>
) {
    suspend fun run() {
        // Show exact alarm prompt when notifications are enabled
        if (notifEnabledState.value
            && ExactAlarmPermissionHelper.shouldShowPrompt(context)) {
            // Suspends 800 ms before the flag flips.
            delay(800)
            showExactAlarmPromptState.value = true
        }
    }
}
