package app.rendatec

import android.content.Context

/**
 * Single source of truth for the global "Notifications" master toggle.
 *
 *   - When ON  → every notification stack is armed.
 *   - When OFF → the takbeer and adhan toggles flip to OFF and every
 *                scheduled alarm is cancelled.
 */
object NotificationMasterHelper {

    /**
     * Same preferences file name as OnboardingViewModel uses, so both read and write one shared
     * store.
     */
    private const val PREFS = "rendatec_prefs"
    private const val KEY   = "notif_enabled"

    /** What the Settings switch reads to decide whether to show the daily toggles. */
    fun isEnabled(ctx: Context): Boolean =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY, false)

    /** Arm every notification stack and mark the master toggle ON. */
    private fun armStacks(ctx: Context) {
        // isEnabled treats a missing key as false, so this write is what first turns the master
        // toggle ON. resync calls this only while the flag is already true.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY, true).apply()

        // Adhan / takbeer stack
        PrayerNotificationManager.createNotificationChannel(ctx)
        PrayerNotificationManager.scheduleStreakReminders(ctx)
        AdhanPlayerService.prefetchAudioCache(ctx)
        // Arm per-prayer alarms from the cached entry if present.
        PrayerTimesCache.load(ctx)?.let { cached ->
            PrayerNotificationManager.schedulePrayerAlarms(ctx, cached)
        }
        // Calendar reminder stack.
        CalendarNotificationManager.createChannel(ctx)
        CalendarNotificationManager.rescheduleAllReminders(ctx)
    }

    /** Arm every notification stack and apply the default subordinate toggles. */
    fun enable(ctx: Context) {
        // Stacks are armed first, then the subordinate toggles are overwritten with their
        // defaults; resync skips this second part.
        armStacks(ctx)

        // Default ON: takbeer subordinate toggle.
        AdhanPreferenceManager.setTakbeerEnabled(ctx, true)
        // Adhan playback defaults OFF; the user opts in separately.
        AdhanPreferenceManager.setAdhanEnabled(ctx, false)
    }

    /**
     * Cancel every notification stack and force the takbeer and adhan
     * toggles off.
     */
    fun disable(ctx: Context) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY, false).apply()

        // Both subordinate toggles are forced off along with the master flag before any alarms are
        // cancelled.
        AdhanPreferenceManager.setTakbeerEnabled(ctx, false)
        AdhanPreferenceManager.setAdhanEnabled(ctx, false)

        PrayerNotificationManager.cancelAllPrayerAlarms(ctx)
        PrayerNotificationManager.cancelStreakReminders(ctx)
        CalendarNotificationManager.cancelAllReminders(ctx)
    }

    /**
     * Re-arm the scheduled alarms so they match the toggle state, without
     * touching the subordinate toggles. While the toggle is OFF nothing is armed.
     */
    fun resync(ctx: Context) {
        if (isEnabled(ctx)) armStacks(ctx)
    }
}
