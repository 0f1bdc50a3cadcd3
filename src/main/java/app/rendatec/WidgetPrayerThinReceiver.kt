/*
 * Hooks the Android app-widget broadcasts up to the WidgetPrayerThin Glance widget, which the
 * Glance receiver base class then updates and renders.
 */
package app.rendatec

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

// ═══════════════════════════════════════════════════════════════════════════════
// Receiver
// ═══════════════════════════════════════════════════════════════════════════════

class WidgetPrayerThinReceiver : GlanceAppWidgetReceiver() {
    /**
     * Built with each receiver instance; the base receiver reads this property to hand update and
     * deletion events to the widget.
     */
    override val glanceAppWidget: GlanceAppWidget = WidgetPrayerThin()
}
