/*
 * Picks a single screen name from the overlay flags and the bottom tab, then sends it to
 * FirebaseAnalyticsHelper.logScreenView.
 */
package app.rendatec

import androidx.compose.runtime.MutableState

/**
 * Resolves the human-readable current screen name from nav state and logs it to Firebase Analytics.
 */
fun logCurrentScreen(
    bottomTab: MutableState<Int>,
    showSettings: MutableState<Boolean>,
    showHajjGuide: MutableState<Boolean>,
    showWudhuSalat: MutableState<Boolean>,
    showPjhOperators: MutableState<Boolean>,
    showQibla: MutableState<Boolean>,
) {
    // Overlay flags are checked in this order, before the tab. With both showSettings and
    // showQibla true the name is "Settings". With no flag set and bottomTab 7 it is "Unknown".
    val screen = when {
        showSettings.value -> "Settings"
        showHajjGuide.value -> "HajjGuide"
        showWudhuSalat.value -> "WudhuSalat"
        showPjhOperators.value -> "PjhOperators"
        showQibla.value -> "Qibla"
        else -> when (bottomTab.value) {
            0 -> "Home"
            1 -> "Restaurants"
            2 -> "Prayer"
            3 -> "Planner"
            4 -> "Quran"
            else -> "Unknown"
        }
    }
    FirebaseAnalyticsHelper.logScreenView(screen)
}
