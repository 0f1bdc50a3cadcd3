package app.rendatec

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Handles all scheduled notification types that go beyond simple prayer times:
 *
 *   ACTION_STREAK_MORNING  — summarises yesterday's prayer streak and motivates the day ahead.
 *
 *   ACTION_QADHA_EVENING   — lists any prayers missed today as Qadha reminders.
 *                            If Isha was missed, reminds the user while there is still time.
 *
 *   ACTION_QURAN_EVENING   — sends a progress-aware Quran reading message, unless the
 *                            user already read today:
 *                            • Not started  → soft invitation (every third day)
 *                            • Read yesterday → reading-streak message
 *                            • Lapsed reader → re-engagement nudge
 *                            • Otherwise → milestone-based motivation
 *
 * All handlers are stateless: they compute content at fire time so messages
 * are always accurate even if the user's data changed since scheduling.
 */
class StreakReminderReceiver : BroadcastReceiver() {

    companion object {
        const val ACTION_STREAK_MORNING = "app.rendatec.STREAK_MORNING"
        const val ACTION_QADHA_EVENING  = "app.rendatec.QADHA_EVENING"
        const val ACTION_QURAN_EVENING  = "app.rendatec.QURAN_EVENING"

        const val NOTIF_ID_STREAK = 3010
        const val NOTIF_ID_QADHA  = 3011
        const val NOTIF_ID_QURAN  = 3012
    }

    /**
     * Every action, including an unknown or null one, falls through to the reschedule after the
     * when, so each firing arms the next set of reminders.
     */
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_STREAK_MORNING -> handleMorningStreak(context)
            ACTION_QADHA_EVENING  -> handleEveningQadha(context)
            ACTION_QURAN_EVENING  -> handleEveningQuran(context)
        }
        // Re-schedule all streak reminders
        PrayerNotificationManager.scheduleStreakReminders(context)
    }

    // ── Morning streak summary ────────────────────────────────────────────────

    /**
     * Counts consecutive days where all five prayers were marked completed.
     * Sends a streak-aware morning message:
     *   1. 0 days, yesterday had missed prayers → fresh start
     *   2. 0 days → encourage starting a streak
     *   3. 1 day → streak started — encourage continuation
     *   4. 2–6 days → short streak — keep it going
     *   5. 7–29 days → mashallah
     *   6. ≥ 30 days → long streak — protect it!
     */
    private fun handleMorningStreak(context: Context) {
        // The streak starts counting at yesterday, so prayers logged today never add to this
        // number.
        val streak = computeStreak(context)
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // This uses the same yyyy-MM-dd key format and one-day offset as computeStreak, so both
        // read the same log entry for yesterday.
        val cal = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        val yesterdayKey = sdf.format(cal.time)
        val yesterdayLog = PrayerLogStorage(context).getLog(yesterdayKey)
        // A Haidh day counts as nothing missed, as in PrayerLogStorage.getStreak.
        val allYesterdayDone = CalendarPrefs.loadHaidhDates(context).contains(yesterdayKey) ||
            listOf("Fajr","Dhuhr","Asr","Maghrib","Isha").all { yesterdayLog.prayers[it] == true }

        val (title, body) = when {
            streak == 0 && !allYesterdayDone ->
                Pair(
                    "A new day, a fresh start 🌅",
                    "You missed some prayers yesterday. Today is a new chance — complete all 5 " +
                    "daily prayers and begin your prayer streak."
                )
            streak == 0 ->
                Pair(
                    "Start your prayer streak today 🌅",
                    "Complete all 5 prayers — Fajr, Dhuhr, Asr, Maghrib and Isha — today and " +
                    "begin your streak. Every great habit starts with day one."
                )
            streak == 1 ->
                Pair(
                    "1 day prayer streak — great start! 🔥",
                    "You completed all 5 prayers yesterday. Keep it going today to make it " +
                    "2 days in a row."
                )
            // The branches are tried in order, so this one covers 2–6 days.
            streak < 7 ->
                Pair(
                    "$streak day prayer streak — keep it going! 🔥",
                    "You've completed all 5 daily prayers for $streak days straight. Don't break " +
                    "it — complete your prayers today to reach ${streak + 1} days."
                )
            // This branch covers 7–29 days, and 30 or more falls to else.
            streak < 30 ->
                Pair(
                    "$streak day prayer streak — mashallah! 🔥",
                    "Mashallah! $streak consecutive days of all 5 prayers. Keep this beautiful " +
                    "habit going — complete your prayers today for day ${streak + 1}."
                )
            else ->
                Pair(
                    "$streak day prayer streak — subhanallah! 🔥🔥",
                    "Subhanallah! $streak days of completing all 5 daily prayers without missing " +
                    "one. This is a remarkable habit — protect it today."
                )
        }
        // A fixed id means a newer morning message replaces an older one instead of stacking.
        showNotification(context, NOTIF_ID_STREAK, title, body)
    }

    // ── Evening Qadha reminder ────────────────────────────────────────────────

    /**
     * Reads today's prayer log and identifies missed prayers.
     * Handles the "Isha not yet prayed" case specifically, urging the user
     * to perform it tonight.
     *
     * If all five prayers were completed, sends a brief affirmation instead.
     */
    private fun handleEveningQadha(context: Context) {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val todayKey = sdf.format(Date())
        val log = PrayerLogStorage(context).getLog(todayKey)
        val allPrayers = listOf("Fajr", "Dhuhr", "Asr", "Maghrib", "Isha")
        // A prayer counts as missed unless its entry is exactly true, so a missing day, a missing
        // key or a null all count as missed.
        val missed = allPrayers.filter { log.prayers[it] != true }

        if (missed.isEmpty()) {
            // The streak runs up to yesterday, so on a fully completed day it does not yet include
            // today.
            val streak = computeStreak(context)
            val body = if (streak > 0)
                "Alhamdulillah! Your $streak day prayer streak continues. Rest well tonight."
            else
                "Alhamdulillah! All 5 daily prayers completed today. May Allah accept them."
            showNotification(context, NOTIF_ID_QADHA,
                "All 5 prayers complete today! 🎉", body)
            return
        }

        // Isha is split out because it can still be prayed tonight; the others become Qadha. Both
        // lists keep the Fajr→Isha order of allPrayers.
        val ishMissed = missed.contains("Isha")
        val qadhaList = missed.filter { it != "Isha" }
        val streak = computeStreak(context)
        val streakLine = if (streak > 0) " Don't break your $streak day prayer streak!" else ""

        // Here missed is non-empty. In the else branch Isha was prayed, so qadhaList equals missed
        // and is never empty.
        when {
            // Only missed Isha, all others done — most recoverable situation
            ishMissed && qadhaList.isEmpty() -> {
                showNotification(context, NOTIF_ID_QADHA,
                    "Don't forget Isha before you sleep 🌙",
                    "It's not too late — perform your Isha prayer now before you sleep." +
                    streakLine
                )
            }
            // Missed Isha AND other prayers — both Isha reminder and Qadha list
            ishMissed && qadhaList.isNotEmpty() -> {
                // qadhaList holds 1–3 names here, because at least one non-Isha prayer was
                // completed. For example, [Fajr, Dhuhr, Asr] gives "Fajr, Dhuhr and Asr".
                val qadhaStr = when (qadhaList.size) {
                    1    -> qadhaList[0]
                    2    -> "${qadhaList[0]} and ${qadhaList[1]}"
                    else -> "${qadhaList.dropLast(1).joinToString(", ")} and ${qadhaList.last()}"
                }
                showNotification(context, NOTIF_ID_QADHA,
                    "Isha and Qadha prayers remaining 🌙",
                    "Perform your Isha prayer now — there is still time tonight. " +
                    "You also have $qadhaStr to make up as Qadha." + streakLine
                )
            }
            // Missed non-Isha prayers only
            else -> {
                // The same list phrasing is used; here qadhaList can hold 1–4 names.
                val qadhaStr = when (qadhaList.size) {
                    1    -> qadhaList[0]
                    2    -> "${qadhaList[0]} and ${qadhaList[1]}"
                    else -> "${qadhaList.dropLast(1).joinToString(", ")} and ${qadhaList.last()}"
                }
                showNotification(context, NOTIF_ID_QADHA,
                    "Time for Qadha prayer 🌙",
                    "You still have $qadhaStr to complete as Qadha." + streakLine +
                    " Perform your Qadha prayer now — there is still time tonight."
                )
            }
        }
    }

    // ── Evening Quran nudge ───────────────────────────────────────────────────

    /**
     * Shows a Quran reading reminder only if the user has NOT read today.
     * Users who haven't started the journey are reminded only every third day.
     * Otherwise pick the most relevant message based on journey state.
     */
    private fun handleEveningQuran(context: Context) {
        // Skip if user already read today
        val todayDays     = System.currentTimeMillis() / (24L * 60 * 60 * 1000)
        // lastReadDay is subtracted from whole days since the epoch, so it must be stored in the
        // same unit. Those days roll over at UTC midnight, not local midnight.
        val lastReadDay   = QuranReadingPrefs.getLastReadDay(context)
        // For example, today 20000 and last read 19998 gives 2. A stored day later than today is
        // clamped to 0 and treated as read today.
        val daysSinceRead = (todayDays - lastReadDay).coerceAtLeast(0L)
        if (daysSinceRead == 0L) return // read today — no reminder needed

        val journey = QuranJourneyManager.load(context)

        val quranStreak = QuranReadingPrefs.getQuranStreak(context)

        // For users who haven't started, only send a reminder every third day
        // to avoid spam
        if (!journey.started && daysSinceRead % 3 != 0L) return

        // A user who has not started gets this far only when daysSinceRead is a multiple of 3, for
        // example 3, 6 or 9.
        val (title, body) = buildQuranMessage(journey, daysSinceRead, quranStreak)
        showNotification(context, NOTIF_ID_QURAN, title, body)
    }

    /**
     * The checks run in order: not started, read yesterday, lapsed with progress, then milestones.
     * daysSinceRead is always at least 1 when called from handleEveningQuran.
     */
    private fun buildQuranMessage(
        journey: QuranJourneyState,
        daysSinceRead: Long,
        quranStreak: Int = 0
    ): Pair<String, String> {

        // Not started yet
        if (!journey.started) {
            return Pair(
                "Have you tried our Quran Journey? 📖",
                "Read the Quran from Al-Fatiha to An-Nas at your own pace. " +
                "We bookmark your place, track all 30 juz and celebrate every khatam. " +
                "Start tonight."
            )
        }

        // Read yesterday — encourage keeping the reading streak
        if (daysSinceRead == 1L) {
            // Any quranStreak below 7 other than exactly 1 takes the second branch.
            return when {
                quranStreak == 1 -> Pair(
                    "You read yesterday — keep it going today 📖",
                    "Read even one ayah tonight to start a 2-day reading streak. " +
                    "Every consistent day brings you closer to your khatam."
                )
                quranStreak < 7 -> Pair(
                    "$quranStreak days of reading in a row 🔥",
                    "You've read the Quran for $quranStreak consecutive days. " +
                    "Read today to make it ${quranStreak + 1} — don't break the chain."
                )
                quranStreak < 30 -> Pair(
                    "$quranStreak day reading streak — mashallah! 🔥",
                    "Mashallah! $quranStreak days in a row of reading the Quran. " +
                    "Read today to reach ${quranStreak + 1} — this is a beautiful habit " +
                    "worth protecting."
                )
                else -> Pair(
                    "$quranStreak day reading streak — subhanallah! 🔥🔥",
                    "Subhanallah! $quranStreak consecutive days of Quran reading. " +
                    "Open your journey tonight and continue this remarkable habit."
                )
            }
        }

        // No current streak but some progress — send re-engagement nudge
        if (quranStreak == 0 && journey.totalRead > 0) {
            // They broke a streak — gently encourage returning
            return when {
                // daysSinceRead is at least 2 here because 1 returned above, so this branch covers
                // 2–3 days.
                daysSinceRead <= 3 -> Pair(
                    "You haven't read in $daysSinceRead days 📖",
                    "You've already read ${journey.totalRead} ayahs — " +
                    "don't let the momentum slip. Open your journey tonight and " +
                    "read even one ayah."
                )
                // This branch covers 4–7 days.
                daysSinceRead <= 7 -> Pair(
                    "It's been $daysSinceRead days since you last read 📖",
                    "Your Quran Journey is waiting at Surah ${journey.lastSurahNumber}, " +
                    "Ayah ${journey.lastAyahInSurah}. A few minutes tonight is all " +
                    "it takes to get back on track."
                )
                // This branch covers 8–30 days, and longer gaps fall to else.
                daysSinceRead <= 30 -> Pair(
                    "Come back to your Quran Journey 📖",
                    "You've read ${journey.totalRead} ayahs and made real progress. " +
                    "Your bookmark is still saved — pick up exactly where you left off tonight."
                )
                else -> Pair(
                    "Your Quran Journey is still waiting 📖",
                    "No matter how long the gap, the Quran is always there. " +
                    "Your progress is saved — return tonight and continue from where you left off."
                )
            }
        }

        val progress = journey.progressPercent
        val juz      = juzForGlobal(journey.lastGlobalAyah)

        // Milestone messages based on overall progress
        return when {
            // Progress bands are checked in ascending order, so each branch covers the range from
            // the previous limit up to its own.
            progress == 0 -> Pair(
                "Start your Quran Journey tonight 🌙",
                "Al-Fatiha — 7 short ayahs. The best time to begin is right now, " +
                "between Maghrib and Isha."
            )
            progress < 25 -> Pair(
                "Juz $juz in progress — keep going 📖",
                "You've read ${journey.totalRead} ayahs. " +
                "A few minutes tonight builds a habit that lasts a lifetime."
            )
            progress < 50 -> Pair(
                "${journey.totalRead} ayahs read — great progress 🌟",
                "Juz $juz · $progress% complete. " +
                "A short read tonight keeps your momentum going."
            )
            progress < 75 -> Pair(
                "Halfway through the Quran! 🌟",
                "$progress% complete · Juz $juz. The second half is just as beautiful — " +
                "continue tonight."
            )
            // 6236 is the number of ayahs in the Quran. For example, totalRead 5900 leaves 336.
            progress < 95 -> Pair(
                "So close to your first khatam 🤲",
                "${6236 - journey.totalRead} ayahs remaining. " +
                "You could finish within a few sessions."
            )
            else -> Pair(
                "Your khatam is almost complete! 🤲",
                "Only ${6236 - journey.totalRead} ayahs left. " +
                "Complete it tonight and record your first khatam forever."
            )
        }
    }

    // ── Streak calculation ────────────────────────────────────────────────────

    /**
     * Walks backwards from yesterday counting consecutive days where
     * all five daily prayers were marked complete in PrayerLogStorage.
     * Haidh days neither count nor end the streak, as in PrayerLogStorage.getStreak.
     */
    private fun computeStreak(context: Context): Int {
        val storage  = PrayerLogStorage(context)
        val haidhDates = CalendarPrefs.loadHaidhDates(context)
        val sdf      = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val cal      = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        val required = listOf("Fajr","Dhuhr","Asr","Maghrib","Isha")
        var streak   = 0

        // Only 365 days are checked, so the streak never exceeds 365.
        for (i in 0 until 365) {
            val key = sdf.format(cal.time)
            if (key in haidhDates) {
                cal.add(Calendar.DAY_OF_YEAR, -1)
                continue
            }
            val log = storage.getLog(key)
            // The first day without all five prayers set to true ends the count. Days before it
            // are never read.
            if (required.all { log.prayers[it] == true }) {
                streak++
                cal.add(Calendar.DAY_OF_YEAR, -1)
            } else break
        }
        return streak
    }

    // ── Notification builder ─────────────────────────────────────────────────

    private fun showNotification(context: Context, notifId: Int, title: String, body: String) {
        val intent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is needed to start an activity from a receiver context. CLEAR_TOP reuses an
            // existing MainActivity instead of stacking a new one.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("navigate_to_tab", 0)
        }
        // Adding 300 to the id gives each type its own request code (3310–3312), so their
        // PendingIntents stay separate. UPDATE_CURRENT refreshes the extras, and an explicit
        // mutability flag is required on Android 12+.
        val pi = PendingIntent.getActivity(
            context, notifId + 300, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // On Android 8+ a notification posted to a channel id that does not exist is not shown.
        val notification = NotificationCompat.Builder(context, PrayerNotificationManager.CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setAutoCancel(true)
            .setContentIntent(pi)
            .build()
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .notify(notifId, notification)
    }
}
