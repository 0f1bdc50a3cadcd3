/*
 * Connects WidgetPrayerWide to the app-widget framework through this receiver, so system updates
 * render it.
 */
package app.rendatec

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class WidgetPrayerWideReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = WidgetPrayerWide()
}
