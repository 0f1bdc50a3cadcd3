package app.rendatec

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the planner alarms armed by CalendarNotificationManager and posts the reminder named
 * by the `type` extra (period, fertile, ovulation, purification, ramadan).
 */
class CalendarReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val type = intent.getStringExtra("type") ?: return
        // The channel may not exist yet when notifications were switched on outside
        // NotificationMasterHelper.
        CalendarNotificationManager.createChannel(context)
        CalendarNotificationManager.postNotification(context, type)
    }
}
