/*
 * Schedules Android alarms for the five daily prayers and three fixed daily reminders, and creates
 * the notification channel they use. Each prayer keeps seven alarms, one per coming day, whose
 * PendingIntent request codes come from alarmCodeForDay; an alarm set again with the same code and
 * intent replaces the older one, so rescheduling overwrites slots instead of piling them up.
 * schedulePrayerAlarms covers all prayers at once and reschedulePrayerForward covers one, and both
 * go through setExactAlarm. Prayer alarms reach PrayerAlarmReceiver with the prayer name and time
 * as extras, while reminders reach StreakReminderReceiver and are told apart by intent action.
 */
package app.rendatec

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import java.util.Calendar
import java.util.TimeZone

/**
 * Centralises all AlarmManager scheduling for prayer-time reminders.
 *
 * ### 7-day rolling window
 * Every prayer may hold up to [DAYS_IN_WINDOW] simultaneous AlarmManager slots.
 * Each slot's PendingIntent uses a request code formed by adding
 * [DAY_SLOT_MULTIPLIER] × daySlot to the per-prayer base code, so the slots
 * never collide.
 *
 * Alarms are set with [AlarmManager.setAlarmClock] via [setExactAlarm]. When
 * exact alarms cannot be scheduled, [AlarmManager.setExactAndAllowWhileIdle] is
 * tried instead, and on [SecurityException] an inexact alarm is set.
 */
object PrayerNotificationManager {

    /**
     * ID under which createNotificationChannel registers the channel; the name is its user-visible
     * label.
     */
    const val CHANNEL_ID   = "prayer_times_v2"
    const val CHANNEL_NAME = "Prayer Times"

    /** Number of future days to keep a live alarm for. */
    private const val DAYS_IN_WINDOW = 7

    /** Offset added to the per-prayer base request code for each day slot. */
    private const val DAY_SLOT_MULTIPLIER = 100

    /**
     * Fixed 24-hour step used to derive the UTC epoch day and the window's slot codes; alarms
     * themselves advance by calendar days in the prayer zone.
     */
    private const val ONE_DAY_MS = 24L * 60 * 60 * 1000

    /**
     * Base alarm codes keyed by prayer name.
     *
     * The alarm codes must not collide with the notification IDs in [notifIds],
     * so they occupy a different numeric range.
     */
    private val alarmCodesBase = mapOf(
        "Fajr"    to 1001,
        "Dhuhr"   to 1002,
        "Asr"     to 1003,
        "Maghrib" to 1004,
        "Isha"    to 1005,
    )

    // ── Streak-reminder alarm codes ──────────────────────────────────────────
    // These fire at fixed daily times via scheduleStreakReminders().
    private const val ALARM_CODE_STREAK_MORNING  = 1006  // 09:00
    private const val ALARM_CODE_QADHA_EVENING   = 1007  // 22:00
    private const val ALARM_CODE_QURAN_EVENING   = 1008  // 20:00

    /** Maps prayer names to their notification IDs (2001-2005, apart from the alarm codes). */
    val notifIds = mapOf("Fajr" to 2001, "Dhuhr" to 2002, "Asr" to 2003, "Maghrib" to 2004, "Isha" to 2005)

    /**
     * Build a day-specific alarm request code for [prayerName] from the
     * UTC epoch-day of [triggerMillis].
     * Uses % 7 to map the date into a day-slot index (0..6), encoded as a
     * multiple of DAY_SLOT_MULTIPLIER added to the base code.
     * Returns null for an unknown prayer name.
     */
    private fun alarmCodeForDay(prayerName: String, triggerMillis: Long): Int? {
        // An unknown prayer returns null, and callers then skip that slot.
        val base = alarmCodesBase[prayerName] ?: return null
        // Whole UTC days since the epoch.
        val rawDay = (triggerMillis / ONE_DAY_MS).toInt()
        // Adding DAYS_IN_WINDOW before the second modulo keeps the slot in 0..6 even for a
        // negative day: rawDay -3 gives -3 % 7 = -3, then 4. Seven consecutive days always get
        // seven different slots.
        val daySlot = ((rawDay % DAYS_IN_WINDOW) + DAYS_IN_WINDOW) % DAYS_IN_WINDOW
        // Example: a trigger on epoch day 19725 gives slot 6, so Fajr uses 1001 + 600 = 1601.
        // Codes span 1001 to 1605, and because their last two digits are 01 to 05 they never equal
        // the reminder codes 1006 to 1008.
        return base + daySlot * DAY_SLOT_MULTIPLIER
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    /** Build the "show intent" PendingIntent that the OS displays in the alarm-clock UI. */
    private fun buildShowIntent(context: Context): PendingIntent {
        // Tapping the alarm-clock entry opens MainActivity and passes tab index 2 as an extra.
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("navigate_to_tab", 2)
        }
        // Every alarm uses request code ALARM_CLOCK_SHOW_REQ here, so this one PendingIntent is
        // reused and updated each time.
        return PendingIntent.getActivity(
            context,
            ALARM_CLOCK_SHOW_REQ,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    private const val ALARM_CLOCK_SHOW_REQ = 9999

    /**
     * Set an exact alarm.
     *
     *   1. On API 31+ without exact-alarm permission: [AlarmManager.setExactAndAllowWhileIdle].
     *   2. Otherwise: [AlarmManager.setAlarmClock].
     *   3. On [SecurityException]: [AlarmManager.set] as an inexact fallback.
     */
    private fun setExactAlarm(context: Context, alarmManager: AlarmManager,
                              triggerMillis: Long, pendingIntent: PendingIntent) {
        try {
            // canScheduleExactAlarms exists only from API 31, hence the version check before it;
            // when it reports false the alarm-clock path is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerMillis, pendingIntent)
                return
            }
            // Preferred: alarm clock — OS treats this like a user-set alarm.
            val showIntent = buildShowIntent(context)
            // setAlarmClock also shows the time as an upcoming alarm, with showIntent as its tap
            // target.
            alarmManager.setAlarmClock(
                AlarmManager.AlarmClockInfo(triggerMillis, showIntent),
                pendingIntent,
            )
        } catch (e: SecurityException) {
            // Inexact: the system may deliver this later than triggerMillis.
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerMillis, pendingIntent)
        }
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /** Create the notification channel (safe to call multiple times). */
    fun createNotificationChannel(context: Context) {
        // Notification channels exist only from API 26; below that nothing is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH,
            ).apply {
                description    = "Reminders for prayer times, streaks, qadha and Quran reading"
                enableVibration(true)
                enableLights(true)
                // A null sound leaves the channel silent while vibration and lights stay on.
                setSound(null, null)
            }
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Removes any channel with ID prayer_times so only CHANNEL_ID remains.
            manager.deleteNotificationChannel("prayer_times")
            manager.createNotificationChannel(channel)
        }
    }

    // ── Schedule ──────────────────────────────────────────────────────────────

    /**
     * Schedule alarms for every prayer in a full 7-day rolling window.
     *
     * The first slot uses the time-of-day from [prayerTimes]; the following
     * slots use the same time-of-day on each subsequent day. If today's time
     * has already passed, the window starts tomorrow.
     *
     * Uses [PrayerTimes.timezone] when it is not empty, otherwise the device default.
     */
    fun schedulePrayerAlarms(context: Context, prayerTimes: PrayerTimes) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // An empty timezone string means the device zone; a non-empty one goes through
        // TimeZone.getTimeZone, which returns GMT for an ID it does not recognise.
        val tz = if (prayerTimes.timezone.isNotEmpty())
            TimeZone.getTimeZone(prayerTimes.timezone) else TimeZone.getDefault()
        val now = System.currentTimeMillis()

        val prayerList = listOf(
            "Fajr"    to prayerTimes.fajr,
            "Dhuhr"   to prayerTimes.dhuhr,
            "Asr"     to prayerTimes.asr,
            "Maghrib" to prayerTimes.maghrib,
            "Isha"    to prayerTimes.isha,
        )

        for ((prayerName, timeStr) in prayerList) {
            // An unparsable time skips this prayer entirely and leaves any alarms already in its
            // slots as they were.
            val dayZeroMillis = parsePrayerTimeToMillis(timeStr, tz) ?: continue

            // Shift day-0 to tomorrow if it has already passed.
            val baseMillis = if (dayZeroMillis <= now) plusDays(dayZeroMillis, 1, tz) else dayZeroMillis

            // Example: at 14:00 with Fajr at 05:10, today's time has passed, so alarms run from
            // tomorrow's 05:10 through six days after that; Asr at 15:30 still starts today.
            for (dayOffset in 0 until DAYS_IN_WINDOW) {
                val triggerMs = plusDays(baseMillis, dayOffset, tz)
                // Each day lands in its own slot, so the seven PendingIntents are distinct (the
                // slot follows fixed 24-hour steps, which a clock change cannot fold together).
                val daySlotCode = alarmCodeForDay(prayerName, baseMillis + dayOffset * ONE_DAY_MS) ?: continue
                // The prayer name and the original time string travel as extras to
                // PrayerAlarmReceiver.
                val intent = Intent(context, PrayerAlarmReceiver::class.java).apply {
                    putExtra("prayer_name", prayerName)
                    putExtra("prayer_time", timeStr)
                }
                // FLAG_UPDATE_CURRENT rewrites the extras of an existing PendingIntent with this
                // code, and the new alarm replaces the one previously set through it.
                val pendingIntent = PendingIntent.getBroadcast(
                    context, daySlotCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                )
                setExactAlarm(context, alarmManager, triggerMs, pendingIntent)
            }
        }
    }

    /** [millis] moved by [days] calendar days in [tz], keeping its local time across a clock change. */
    private fun plusDays(millis: Long, days: Int, tz: TimeZone): Long =
        Calendar.getInstance(tz).apply { timeInMillis = millis; add(Calendar.DAY_OF_YEAR, days) }.timeInMillis

    /** Convert a "H:mm" prayer time string to today's millis in the given [tz], or null if it can't be parsed. */
    fun parsePrayerTimeToMillis(timeStr: String, tz: TimeZone = TimeZone.getDefault()): Long? {
        return try {
            // Only the first two parts are read, so 05:07:30 parses as 05:07; input with no colon
            // or non-numeric parts throws inside the try and yields null.
            val parts  = timeStr.split(":")
            val hour   = parts[0].toInt()
            val minute = parts[1].toInt()
            // Only hour, minute, second and millisecond are set on the current date in tz, so the
            // result is today's occurrence, which may already be past.
            Calendar.getInstance(tz).apply {
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
        } catch (_: Exception) {
            null
        }
    }

    // ── Rolling-window slot management ────────────────────────────────────────

    /**
     * Maintain a [DAYS_IN_WINDOW]-day rolling alarm window for a single
     * prayer, computed from [timeStr] in the cached prayer times' timezone
     * (the device timezone when none is cached), as schedulePrayerAlarms reads it.
     *
     *  1. If today's occurrence has not yet passed, the window starts today.
     *  2. If it has passed, the window starts tomorrow.
     *
     * @param timeStr String in "H:mm" format.
     */
    fun reschedulePrayerForward(context: Context, prayerName: String, timeStr: String) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The zone schedulePrayerAlarms used for the same cached times, so a rolled day keeps its instant.
        val tz  = PrayerTimesCache.load(context)?.timezone?.takeIf { it.isNotEmpty() }
            ?.let { TimeZone.getTimeZone(it) } ?: TimeZone.getDefault()
        val now = System.currentTimeMillis()

        // Unparsable input leaves the existing alarms for this prayer unchanged.
        val todayTriggerMs = parsePrayerTimeToMillis(timeStr, tz) ?: return

        // Include today only if its occurrence is still in the future.
        val startMillis = if (todayTriggerMs > now)
            todayTriggerMs                         // fires later today — include it
        else
            plusDays(todayTriggerMs, 1, tz)        // passed — start from tomorrow

        // Slots come from the trigger date (in fixed 24-hour steps from the start), so calling this
        // again after a prayer fires moves the window forward: the six later days keep their slots
        // and are set again, and the freed slot is refilled seven days out.
        for (dayOffset in 0 until DAYS_IN_WINDOW) {
            val triggerMs   = plusDays(startMillis, dayOffset, tz)
            val daySlotCode = alarmCodeForDay(prayerName, startMillis + dayOffset * ONE_DAY_MS) ?: continue
            val intent = Intent(context, PrayerAlarmReceiver::class.java).apply {
                putExtra("prayer_name", prayerName)
                putExtra("prayer_time", timeStr)
            }
            val pendingIntent = PendingIntent.getBroadcast(
                context, daySlotCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            setExactAlarm(context, alarmManager, triggerMs, pendingIntent)
        }
    }

    // ── Legacy single-slot wrapper ────────────────────────────────────────────

    /**
     * @deprecated Replaced by the 7-day rolling window.
     * Delegates to [reschedulePrayerForward] using [todayTimeStr].
     */
    @Deprecated(
        message = "Replaced by 7-day rolling window. Use reschedulePrayerForward or schedulePrayerAlarms.",
        replaceWith = ReplaceWith("reschedulePrayerForward(context, prayerName, todayTimeStr)"),
    )
    fun reschedulePrayerTomorrow(context: Context, prayerName: String, todayTimeStr: String) {
        // Passes its arguments straight to reschedulePrayerForward.
        reschedulePrayerForward(context, prayerName, todayTimeStr)
    }

    // ── Streak-reminder alarms ────────────────────────────────────────────────

    /**
     * Schedules the next occurrence of 3 daily reminder alarms:
     *  - 09:00  — streak morning reminder
     *  - 20:00  — Quran evening reminder
     *  - 22:00  — qadha evening reminder
     */
    fun scheduleStreakReminders(context: Context) {
        // Each call sets one alarm for the next occurrence only; nothing here repeats, so another
        // call is needed for later days.
        scheduleDaily(context,  9, 0, ALARM_CODE_STREAK_MORNING,
            StreakReminderReceiver.ACTION_STREAK_MORNING)
        scheduleDaily(context, 22, 0, ALARM_CODE_QADHA_EVENING,
            StreakReminderReceiver.ACTION_QADHA_EVENING)
        scheduleDaily(context, 20, 0, ALARM_CODE_QURAN_EVENING,
            StreakReminderReceiver.ACTION_QURAN_EVENING)
    }

    /** Cancels all streak-reminder alarms managed by this object. */
    fun cancelStreakReminders(context: Context) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so only reminders
        // that were scheduled get cancelled; each action must match the one scheduleDaily used for
        // that code.
        listOf(
            ALARM_CODE_STREAK_MORNING  to StreakReminderReceiver.ACTION_STREAK_MORNING,
            ALARM_CODE_QADHA_EVENING   to StreakReminderReceiver.ACTION_QADHA_EVENING,
            ALARM_CODE_QURAN_EVENING   to StreakReminderReceiver.ACTION_QURAN_EVENING,
        ).forEach { (code, action) ->
            val pi = PendingIntent.getBroadcast(context, code,
                Intent(context, StreakReminderReceiver::class.java).apply { this.action = action },
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE)
            if (pi != null) am.cancel(pi)
        }
    }

    /** Cancel every prayer alarm slot (all alarmCodesBase × DAYS_IN_WINDOW). */
    fun cancelAllPrayerAlarms(context: Context) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        for ((_, baseCode) in alarmCodesBase) {
            for (dayOffset in 0 until DAYS_IN_WINDOW) {
                // Rebuilds the codes directly as base plus offset times 100 for offsets 0..6, the
                // same set alarmCodeForDay can produce.
                val code = baseCode + dayOffset * DAY_SLOT_MULTIPLIER
                // Extras play no part in PendingIntent matching, so this bare intent finds alarms
                // that were created with prayer extras.
                val pi = PendingIntent.getBroadcast(
                    context, code,
                    Intent(context, PrayerAlarmReceiver::class.java),
                    PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE,
                )
                if (pi != null) am.cancel(pi)
            }
        }
    }

    // ── Private scheduling helper ─────────────────────────────────────────────

    private fun scheduleDaily(
        context: Context,
        hour: Int,
        minute: Int,
        alarmCode: Int,
        action: String,
    ) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val now = System.currentTimeMillis()

        // Today at the given time in the device zone; if that is now or already past, one day is
        // added. Example: at 21:30, 09:00 moves to tomorrow while 22:00 stays today.
        val cal = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        if (cal.timeInMillis <= now) cal.add(Calendar.DAY_OF_YEAR, 1)

        // The action tells the three reminders apart, both for StreakReminderReceiver and for
        // cancelStreakReminders.
        val intent = Intent(context, StreakReminderReceiver::class.java).apply {
            this.action = action
        }
        val pi = PendingIntent.getBroadcast(
            context, alarmCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        setExactAlarm(context, am, cal.timeInMillis, pi)
    }
}
