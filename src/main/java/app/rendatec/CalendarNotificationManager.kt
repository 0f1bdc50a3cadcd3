/*
 * Schedules and posts local planner reminders. rescheduleAllReminders is the entry point: it reads
 * preferences, cancels every planner alarm, then arms up to five inexact wake-up alarms. Each
 * alarm is a broadcast to CalendarReminderReceiver carrying a type string, and postNotification
 * later maps that type to a notification id, title and text. Every type owns a fixed alarm request
 * code and a fixed notification id, so rescheduling replaces earlier reminders rather than adding
 * to them. Notifications are built on CHANNEL_ID, so on Android 8 and later createChannel has to
 * run before a post can show.
 */
package app.rendatec

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/** Android 8+ NotificationChannel + local alarm scheduling for planner reminders. */
object CalendarNotificationManager {

    private const val TAG = "CalendarNotif"
    /**
     * These strings go into the alarm intent's "type" extra and are the keys contentFor switches
     * on.
     */
    const val TYPE_PERIOD = "period"
    const val TYPE_FERTILE = "fertile"
    const val TYPE_OVULATION = "ovulation"
    const val TYPE_PURIFICATION = "purification"
    const val TYPE_RAMADAN = "ramadan"

    const val CHANNEL_ID = "rendatec_planner"
    private const val CHANNEL_NAME = "Planner reminders"
    private const val CHANNEL_DESC = "Reminders for fasting, qadha, and cycle tracking"

    /**
     * The alarm intents differ only in their extras, which PendingIntent matching ignores.
     * Distinct request codes are what keep each type's alarm separate.
     */
    private const val REQ_PERIOD = 2001
    private const val REQ_PURIFICATION = 2002
    private const val REQ_FERTILE = 2003
    private const val REQ_OVULATION = 2004
    private const val REQ_RAMADAN = 2005

    /**
     * Posting the same type again replaces its earlier notification, because the id is reused.
     */
    private const val NID_PERIOD = 1001
    private const val NID_PURIFICATION = 1002
    private const val NID_FERTILE = 1003
    private const val NID_OVULATION = 1004
    private const val NID_RAMADAN = 1005

    /**
     * Passed to setWindow, so a reminder fires at the requested time or up to 30 minutes later.
     */
    private const val ALARM_WINDOW_MS = 30 * 60 * 1000L
    private const val MORNING_HOUR = 8
    private const val MORNING_MINUTE = 0

    fun createChannel(ctx: Context) {
        // Channels do not exist before Android 8, so there is nothing to create there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val channel = NotificationChannel(
            CHANNEL_ID,
            CHANNEL_NAME,
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = CHANNEL_DESC
            enableLights(false)
            enableVibration(true)
        }
        ctx.getSystemService(Context.NOTIFICATION_SERVICE)
            .let { it as NotificationManager }
            .createNotificationChannel(channel)
    }

    /**
     * Matches alarms by request code alone; see cancelAlarm.
     */
    fun cancelAllReminders(ctx: Context) {
        listOf(REQ_PERIOD, REQ_PURIFICATION, REQ_FERTILE, REQ_OVULATION, REQ_RAMADAN)
            .forEach { reqCode ->
                cancelAlarm(ctx, reqCode)
            }
    }

    fun rescheduleAllReminders(ctx: Context) {
        try {
            val prefs = ctx.getSharedPreferences("rendatec_prefs", Context.MODE_PRIVATE)
            // The master switch counts as off when it was never set.
            if (!prefs.getBoolean("notif_enabled", false)) {
                cancelAllReminders(ctx)
                Log.d(TAG, "Master notifications OFF — cancelled all planner alarms")
                return
            }

            // Cancelling first ensures that a reminder whose condition no longer holds is not left
            // armed from an earlier run.
            cancelAllReminders(ctx)

            val haidhDates = CalendarPrefs.loadHaidhDates(ctx)
            val featureOn = CalendarPrefs.isHaidhFeatureOn(ctx)
            val opts = CalendarPrefs.loadHaidhOptions(ctx)
            val reminderDays = CalendarPrefs.loadPeriodReminderDays(ctx)
            // A single cycle analysis feeds the period, fertile and ovulation reminders.
            val prediction = CalendarCycleDetector.analyze(haidhDates)

            if (featureOn
                && opts[CalendarPrefs.HaidhOption.PERIOD_REMINDER] == true
                && prediction.nextPeriodStart != null
            ) {
                schedulePeriodReminder(ctx, prediction.nextPeriodStart!!, reminderDays)
            }

            if (featureOn) {
                // Purification needs no option flag, only the feature switch and at least one
                // logged date.
                schedulePurificationReminder(ctx, haidhDates)
            }

            // The fertile and ovulation reminders also require that the matching disclaimer has
            // been seen.
            if (featureOn
                && opts[CalendarPrefs.HaidhOption.FERTILE_WINDOW] == true
                && CalendarPrefs.isFertileDisclaimerSeen(ctx)
                && prediction.predictedFertileStart != null
            ) {
                scheduleFertileReminder(ctx, prediction.predictedFertileStart!!)
            }

            if (featureOn
                && opts[CalendarPrefs.HaidhOption.OVULATION] == true
                && CalendarPrefs.isOvulationDisclaimerSeen(ctx)
                && prediction.predictedOvulationDate != null
            ) {
                scheduleOvulationReminder(ctx, prediction.predictedOvulationDate!!)
            }

            // Runs regardless of the haidh settings; its own checks are inside.
            scheduleRamadanReminderIfRelevant(ctx)

            Log.d(TAG, "Rescheduled all reminders")
        } catch (e: Exception) {
            // An exception skips the remaining steps, and alarms cancelled before it stay
            // cancelled.
            Log.e(TAG, "Reschedule failed: ${e.message}")
        }
    }

    fun postNotification(ctx: Context, type: String) {
        // An unknown type makes contentFor return null, and nothing is posted.
        val (notificationId, title, body) = contentFor(ctx, type) ?: return
        // Can be null when there is no launch activity; the extra asks the launched activity to
        // open the planner.
        val launchIntent = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)?.apply {
            putExtra("notification_deeplink", "planner")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // The notification id doubles as the request code, so each type gets its own content
        // PendingIntent.
        val pi = PendingIntent.getActivity(
            ctx,
            notificationId,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val smallIcon = resolveSmallIcon(ctx)
        val builder = NotificationCompat.Builder(ctx, CHANNEL_ID)
            .setSmallIcon(smallIcon)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .setContentIntent(pi)

        // A SecurityException from notify is logged instead of propagating to the receiver.
        try {
            NotificationManagerCompat.from(ctx).notify(notificationId, builder.build())
            Log.d(TAG, "Posted $type")
        } catch (e: SecurityException) {
            Log.e(TAG, "Notify denied: ${e.message}")
        }
    }

    /**
     * Tries each name in order, checking drawable before mipmap, and falls back to a platform icon
     * when none exists.
     */
    private fun resolveSmallIcon(ctx: Context): Int {
        val candidates = listOf("ic_notification", "ic_stat_notify", "ic_launcher_foreground")
        for (name in candidates) {
            val resId = ctx.resources.getIdentifier(name, "drawable", ctx.packageName)
            if (resId != 0) return resId
            val mipmapId = ctx.resources.getIdentifier(name, "mipmap", ctx.packageName)
            if (mipmapId != 0) return mipmapId
        }
        return android.R.drawable.ic_dialog_info
    }

    private fun contentFor(ctx: Context, type: String): Triple<Int, String, String>? = when (type) {
        TYPE_PERIOD -> {
            // Reads the stored setting at post time, with the same 1..7 clamp used when scheduling.
            val days = CalendarPrefs.loadPeriodReminderDays(ctx).coerceIn(1, 7)
            Triple(
                NID_PERIOD,
                "Reminder from RendaTec",
                "Your next period is expected in $days days based on your logged cycles."
            )
        }
        TYPE_FERTILE -> Triple(
            NID_FERTILE,
            "Reminder from RendaTec",
            "Your estimated fertile window starts today. Tap to view details."
        )
        TYPE_PURIFICATION -> Triple(
            NID_PURIFICATION,
            "Reminder from RendaTec",
            "Your period may have ended. Take your purification bath when you're ready."
        )
        TYPE_OVULATION -> Triple(
            NID_OVULATION,
            "Reminder from RendaTec",
            "Today is your estimated ovulation day based on your cycle."
        )
        TYPE_RAMADAN -> {
            // The owed count is read at post time, so the text shows the current balance rather
            // than the one at scheduling.
            val year = CalendarHijriUtil.getQadhaHijriYear()
            val owed = CalendarPrefs.loadQadhaOwed(ctx, year)
            Triple(
                NID_RAMADAN,
                "Ramadan is 30 days away",
                "You still have $owed qadha days to complete. Plan ahead to finish them before Ramadan begins."
            )
        }
        else -> null
    }

    private fun scheduleAlarm(ctx: Context, type: String, triggerMs: Long, reqCode: Int) {
        val am = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pi = buildAlarmPendingIntent(ctx, type, reqCode)
        try {
            // This is an inexact wake-up alarm; if it is denied, the error is logged and that
            // reminder is simply not set.
            am.setWindow(AlarmManager.RTC_WAKEUP, triggerMs, ALARM_WINDOW_MS, pi)
            Log.d(TAG, "Scheduled $type at $triggerMs")
        } catch (e: SecurityException) {
            Log.e(TAG, "Alarm denied: ${e.message}")
        }
    }

    private fun scheduleFertileReminder(ctx: Context, fertileStart: String) {
        val triggerMs = CalendarCycleDetector.dateKeyToMillis(fertileStart, MORNING_HOUR, MORNING_MINUTE)
        // A trigger time at or before now is skipped, so a prediction that has already passed
        // schedules nothing.
        if (triggerMs <= System.currentTimeMillis()) return
        scheduleAlarm(ctx, TYPE_FERTILE, triggerMs, REQ_FERTILE)
    }

    private fun scheduleOvulationReminder(ctx: Context, ovulationDate: String) {
        val triggerMs = CalendarCycleDetector.dateKeyToMillis(ovulationDate, MORNING_HOUR, MORNING_MINUTE)
        if (triggerMs <= System.currentTimeMillis()) return
        scheduleAlarm(ctx, TYPE_OVULATION, triggerMs, REQ_OVULATION)
    }

    private fun schedulePeriodReminder(ctx: Context, predictedStart: String, daysBefore: Int) {
        // A stored value outside 1..7 is clamped, so 0 becomes 1 and 10 becomes 7; a predicted
        // start on day 10 with 3 days fires on day 7 at 08:00.
        val safeDays = daysBefore.coerceIn(1, 7)
        val fire = CalendarCycleDetector.addDays(predictedStart, -safeDays)
        val triggerMs = CalendarCycleDetector.dateKeyToMillis(fire, MORNING_HOUR, MORNING_MINUTE)
        if (triggerMs <= System.currentTimeMillis()) return
        scheduleAlarm(ctx, TYPE_PERIOD, triggerMs, REQ_PERIOD)
    }

    private fun schedulePurificationReminder(ctx: Context, haidhDates: Set<String>) {
        // Takes the lexically largest key, which is the latest date when keys use the zero-padded
        // form dateKey builds; an empty set schedules nothing.
        val lastHaidh = haidhDates.maxOrNull() ?: return
        // Fires at 08:00 on the morning after the last logged haidh day.
        val fire = CalendarCycleDetector.addDays(lastHaidh, 1)
        val triggerMs = CalendarCycleDetector.dateKeyToMillis(fire, MORNING_HOUR, MORNING_MINUTE)
        if (triggerMs <= System.currentTimeMillis()) return
        scheduleAlarm(ctx, TYPE_PURIFICATION, triggerMs, REQ_PURIFICATION)
    }

    private fun scheduleRamadanReminderIfRelevant(ctx: Context) {
        val days = CalendarHijriUtil.daysUntilNextRamadan()
        val year = CalendarHijriUtil.getQadhaHijriYear()
        val owed = CalendarPrefs.loadQadhaOwed(ctx, year)
        // Requires qadha owed and at least 30 days left. With 45 days left it fires 15 days from
        // today at 09:00; with exactly 30 it fires today and is skipped once 09:00 has passed.
        if (owed <= 0 || days < 30) return

        val fireKey = CalendarCycleDetector.addDays(CalendarCycleDetector.todayKey(), days - 30)
        val triggerMs = CalendarCycleDetector.dateKeyToMillis(fireKey, 9, 0)
        if (triggerMs <= System.currentTimeMillis()) return
        scheduleAlarm(ctx, TYPE_RAMADAN, triggerMs, REQ_RAMADAN)
    }

    private fun buildAlarmPendingIntent(ctx: Context, type: String, reqCode: Int): PendingIntent {
        // The receiver learns which reminder fired only from this type extra.
        val intent = Intent(ctx, CalendarReminderReceiver::class.java).apply {
            putExtra("type", type)
        }
        return PendingIntent.getBroadcast(
            ctx,
            reqCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun cancelAlarm(ctx: Context, reqCode: Int) {
        val am = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // FLAG_NO_CREATE returns null when no matching alarm exists, so cancelling never creates
        // one. The missing extra does not matter because extras are not part of the match.
        val pi = PendingIntent.getBroadcast(
            ctx,
            reqCode,
            Intent(ctx, CalendarReminderReceiver::class.java),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        )
        if (pi != null) {
            am.cancel(pi)
            // Also cancels the PendingIntent itself, so a later FLAG_NO_CREATE lookup finds
            // nothing.
            pi.cancel()
        }
    }
}
