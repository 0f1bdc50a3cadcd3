/*
 * Handles boot, clock-change and time-zone-change broadcasts by rebuilding notification scheduling
 * from stored state. The notification channel is created first. Prayer alarms are rebuilt from
 * cached prayer times and skipped when no cache exists. Streak and calendar reminders are then
 * rescheduled.
 */
package app.rendatec

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Re-arms prayer, streak and planner alarms after boot or a clock/timezone change,
        // when notifications are enabled.
        val action = intent.action
        val triggerActions = listOf(
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_TIME_CHANGED,
            Intent.ACTION_TIMEZONE_CHANGED
        )
        // A null or unlisted action returns before preferences are read.
        if (action == null || !triggerActions.contains(action)) return
        val prefs = context.getSharedPreferences("rendatec_prefs", Context.MODE_PRIVATE)
        // The flag defaults to false, so a missing preference schedules nothing.
        if (!prefs.getBoolean("notif_enabled", false)) return
        PrayerNotificationManager.createNotificationChannel(context)
        val cached = PrayerTimesCache.load(context)
        if (cached != null) {
            PrayerNotificationManager.schedulePrayerAlarms(context, cached)
        }
        PrayerNotificationManager.scheduleStreakReminders(context)
        CalendarNotificationManager.rescheduleAllReminders(context)
    }
}
