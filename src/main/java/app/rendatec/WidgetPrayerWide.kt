package app.rendatec

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent

class WidgetPrayerWide : GlanceAppWidget() {
    override val sizeMode = SizeMode.Exact

    /**
     * Users who are not supporters get the locked preview image instead of prayer data. Exact size
     * mode renders for each size the host reports.
     */
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        if (!SupportPromptManager.isSupporter(context)) {
            provideContent {
                LockedWidgetContent(context, R.drawable.widget_locked_prayer_wide, false)
            }
        }
        val data = WidgetData.loadPrayerData(context)
        provideContent {
            PrayerWideContent(context, data)
        }
    }
}
