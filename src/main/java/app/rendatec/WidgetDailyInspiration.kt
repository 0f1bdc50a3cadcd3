package app.rendatec

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent

/**
 * Supporter status is checked once at session start.
 */
class WidgetDailyInspiration : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Non-supporters only get the locked placeholder; provideContent never returns
        if (!SupportPromptManager.isSupporter(context)) {
            provideContent {
                LockedWidgetContent(context, R.drawable.widget_locked_daily_inspiration, isIndependent = false)
            }
        }
        
        // Read once before composing, so this session keeps showing the same data until the widget
        // session starts again.
        val data = WidgetData.loadDailyInspiration(context)
        
        provideContent {
            DailyInspirationContent(context, data)
        }
    }
}
