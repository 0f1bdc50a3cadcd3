/*
 * Saves the notification toggle under "notif_enabled"; apply() updates memory at once and disk
 * later.
 */
package app.rendatec

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

suspend fun saveNotifEnabled(prefs: SharedPreferences, notifEnabled: MutableState<Boolean>) {
    prefs.edit().putBoolean("notif_enabled", notifEnabled.value).apply()
}
