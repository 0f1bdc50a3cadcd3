/*
 * Raises the activity's notification prompt once no location dialog is up, if notifications are
 * off and it was never shown.
 */
package app.rendatec

import android.content.SharedPreferences

import androidx.compose.runtime.snapshotFlow

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

class NotificationPromptAction(
    private val prefs: SharedPreferences,
    private val activity: MainActivity
) {
    /**
     * first() suspends until both dialog flags read false, and does not wait if they already do.
     */
    suspend fun run() {
        // Wait for location rationale / settings dialogs to be dismissed
        FilteredFlow(snapshotFlow { activity.showLocationRationale || activity.showLocationGoToSettings }).first()

        val notifEnabled = prefs.getBoolean("notif_enabled", false)
        val promptShown = prefs.getBoolean("notif_prompt_shown", false)

        if (!notifEnabled && !promptShown) {
            delay(600)
            // Recorded first, so later runs skip the prompt.
            prefs.edit().putBoolean("notif_prompt_shown", true).apply()
            activity.showNotificationPrompt = true
        }
    }
}
