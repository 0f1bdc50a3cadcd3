/*
 * Turns notifications on once when the activity asks to open settings after a notification grant,
 * then clears the request.
 */
package app.rendatec

import androidx.compose.runtime.MutableState

suspend fun handleOpenSettingsAfterNotifGrant(
    activity: MainActivity,
    notifEnabled: MutableState<Boolean>
) {
    if (activity.openSettingsAfterNotifGrant) {
        notifEnabled.value = true
        activity.openSettingsAfterNotifGrant = false
    }
}
