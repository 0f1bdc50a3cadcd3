package app.rendatec

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat

/**
 * Receives the prayer alarms armed by PrayerNotificationManager: posts the prayer notification,
 * starts takbeer or adhan playback as AdhanPreferenceManager says, and rolls this prayer's 7-day
 * window forward one day.
 */
class PrayerAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val prayerName = intent.getStringExtra("prayer_name") ?: return
        val prayerTime = intent.getStringExtra("prayer_time") ?: ""
        // An alarm left over after notifications were switched off posts nothing and is not
        // re-armed.
        if (!NotificationMasterHelper.isEnabled(context)) return

        PrayerNotificationManager.createNotificationChannel(context)
        val open = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("navigate_to_tab", 2)
        }
        val notifId = PrayerNotificationManager.notifIds[prayerName] ?: 2000
        val pi = PendingIntent.getActivity(
            context, notifId, open,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(context, PrayerNotificationManager.CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(context.getString(R.string.prayer_alarm_title, prayerName))
            .setContentText(context.getString(R.string.prayer_alarm_text, prayerName, prayerTime))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setAutoCancel(true)
            .setContentIntent(pi)
            .build()
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .notify(notifId, notification)

        // Full adhan when the user chose it, otherwise the short takbeer when that is on.
        val adhanOn = AdhanPreferenceManager.getAdhanEnabled(context)
        if (adhanOn || AdhanPreferenceManager.getTakbeerEnabled(context)) {
            AdhanPlayerService.start(context, prayerName, useTakbeer = !adhanOn)
        }

        PrayerNotificationManager.reschedulePrayerForward(context, prayerName, prayerTime)
    }
}
