/*
 * Routes Android app-widget broadcasts to the WidgetDailyInspiration Glance widget, which draws
 * and updates it.
 */
package app.rendatec

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class WidgetDailyInspirationReceiver : GlanceAppWidgetReceiver() {
    /**
     * Built once for each receiver instance.
     */
    override val glanceAppWidget: GlanceAppWidget = WidgetDailyInspiration()
}
