/*
 * Refreshes every placed instance of four Glance widget types in turn, using the activity as
 * context, and swallows any exception.
 */
package app.rendatec

import androidx.glance.appwidget.updateAll

internal class UpdateAllWidgets(
    private val activity: MainActivity,
) {
    suspend fun run() {
        // Update all widgets directly
        try {
            // Because one try block wraps all four calls, an exception here skips the widgets
            // listed after it.
            WidgetPrayerThin().updateAll(activity)
            WidgetPrayerWide().updateAll(activity)
            WidgetQuranJourney().updateAll(activity)
            WidgetDailyInspiration().updateAll(activity)
        } catch (e: Exception) {
            // Silently fail
        }
    }
}
