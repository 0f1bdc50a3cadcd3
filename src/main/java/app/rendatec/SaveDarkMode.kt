/*
 * Saves the dark-mode toggle under "dark_mode"; apply() writes to disk in the background.
 */
package app.rendatec

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

suspend fun saveDarkMode(prefs: SharedPreferences, darkMode: MutableState<Boolean>) {
    prefs.edit().putBoolean("dark_mode", darkMode.value).apply()
}
