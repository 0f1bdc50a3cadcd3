package app.rendatec

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent

class WidgetPrayerThin : GlanceAppWidget() {

    /**
     * Exact mode composes the content again for each size the host reports, so the layout can
     * track the widget's real bounds.
     */
    override val sizeMode = SizeMode.Exact

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Non-supporters only see the locked placeholder
        if (!SupportPromptManager.isSupporter(context)) {
            provideContent { LockedWidgetContent(context, R.drawable.widget_locked_prayer_thin, isThin = true) }
        }
        // Loaded here because provideGlance can suspend while the composable content lambda
        // cannot.
        val data = WidgetData.loadPrayerData(context)
        provideContent { PrayerThinContent(context, data) }
    }
}
