/*
 * Robolectric tests of the app's reminder machinery: prayer alarms over a rolling seven-day
 * window, adhan and takbeer playback, the morning streak reminder, re-arming after boot, the
 * master switch and planner reminders. Most tests seed PrayerTimesCache, arm alarms through
 * NotificationMasterHelper.enable, then find the armed alarms in ShadowAlarmManager by the
 * receiver class inside each PendingIntent. A test fires such an alarm and idles the main looper
 * so its receiver runs, then reads the posted notifications, the re-armed alarms or the queued
 * service starts. The tests share the application and the alarm shadow, and setUp runs before each
 * one.
 */
package app.rendatec

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.net.HttpURLConnection
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Prayer alarms, adhan playback, daily reminders, boot re-arm, master switch, planner reminders. */
@RunWith(AndroidJUnit4::class)
class NotifAlarmsTest {
    /**
     * Only permissionPrompts sets content; the other tests drive receivers and services directly.
     */
    @get:Rule val compose = createComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val am get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val nm get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Five daily times with no timezone; tests that need one pass a copy with it.
     */
    private val times = PrayerTimes(fajr = "05:10", dhuhr = "12:30", asr = "15:45", maghrib = "18:20", isha = "19:40")

    @Before fun setUp() {
        Backend.url   // audio downloads go to the stand-in
        // Without this, exact alarms are refused; permissionPrompts turns it off again for its own
        // check.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
    }

    /**
     * Matches an alarm by the class named in the intent saved in its PendingIntent, so each
     * receiver's alarms are counted apart.
     */
    private fun alarmsFor(cls: Class<*>) = am.scheduledAlarms.filter {
        shadowOf(it.operation).savedIntent.component?.className == cls.name
    }

    private fun prayerAlarms(prayer: String) = alarmsFor(PrayerAlarmReceiver::class.java)
        .filter { shadowOf(it.operation).savedIntent.getStringExtra("prayer_name") == prayer }

    /**
     * fireAlarm and sendBroadcast only queue work; idling the main looper runs the receivers
     * before the asserts.
     */
    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    /**
     * Drains the queue of started services, dropping everything that is not the adhan player, and
     * returns null once it is empty; each call consumes what it read, so a second call only sees
     * later starts.
     */
    private fun startedAdhan(): Intent? {
        while (true) {
            val i = shadowOf(app).nextStartedService ?: return null
            if (i.component?.className == AdhanPlayerService::class.java.name) return i
        }
    }

    @Test fun enablingArmsTheWeekAndDisablingCancelsAll() {
        PrayerTimesCache.save(app, 3.1, 101.6, times)
        CalendarPrefs.setHaidhFeatureOn(app, true)
        CalendarPrefs.saveHaidhDates(app, setOf(CalendarCycleDetector.todayKey()))
        NotificationMasterHelper.enable(app)

        val prayer = alarmsFor(PrayerAlarmReceiver::class.java)
        // 35 is five prayers times seven days, matching the seven Fajr alarms checked next.
        assertEquals(35, prayer.size)
        val day = 24L * 60 * 60 * 1000
        val fajr = prayerAlarms("Fajr").map { it.triggerAtTime }.sorted()
        assertEquals(7, fajr.size)
        // Exactly 24 hours apart only holds while the default zone has no clock change inside the
        // week.
        assertTrue(fajr.zipWithNext().all { (a, b) -> b - a == day })
        // The first Fajr lies within the next 24 hours, so today's already-passed times are not
        // armed.
        assertTrue(fajr.first() > System.currentTimeMillis() && fajr.first() <= System.currentTimeMillis() + day)
        assertEquals(3, alarmsFor(StreakReminderReceiver::class.java).size)
        assertEquals(1, alarmsFor(CalendarReminderReceiver::class.java).size)   // purification, tomorrow 08:00
        assertNotNull(nm.getNotificationChannel(PrayerNotificationManager.CHANNEL_ID))

        // Disabling clears every alarm, planner and streak ones included, and also switches
        // takbeer off.
        NotificationMasterHelper.disable(app)
        assertTrue(am.scheduledAlarms.isEmpty())
        assertFalse(AdhanPreferenceManager.getTakbeerEnabled(app))
    }

    @Test fun resyncWhileSwitchedOffLeavesEverythingOff() {
        PrayerTimesCache.save(app, 3.1, 101.6, times)
        NotificationMasterHelper.enable(app)
        NotificationMasterHelper.disable(app)
        // A resync after the switch is off must neither turn it back on nor re-arm anything.
        NotificationMasterHelper.resync(app)
        assertFalse(NotificationMasterHelper.isEnabled(app))
        assertTrue(am.scheduledAlarms.isEmpty())
    }

    /** A device zone whose clocks go forward an hour three days from now, inside the 7-day window. */
    private fun withClocksGoingForward(check: (java.util.TimeZone) -> Unit) {
        val shift = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 3) }
        val back = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 180) }
        // Raw offset +3 h; a day-of-week of 0 makes the start and end exact days of the month, so
        // summer time begins at 02:00 three days ahead and ends 180 days ahead. Calendar's months
        // are 0-based, as SimpleTimeZone expects.
        val tz = java.util.SimpleTimeZone(3 * 3600_000, "Test/Forward",
            shift.get(Calendar.MONTH), shift.get(Calendar.DAY_OF_MONTH), 0, 2 * 3600_000,
            back.get(Calendar.MONTH), back.get(Calendar.DAY_OF_MONTH), 0, 2 * 3600_000)
        withDeviceZone(tz) { check(tz) }
    }

    private fun withDeviceZone(tz: java.util.TimeZone, check: () -> Unit) {
        val old = java.util.TimeZone.getDefault()
        java.util.TimeZone.setDefault(tz)
        // The default zone is restored even when the check fails, so it does not leak into other
        // tests.
        try { check() } finally { java.util.TimeZone.setDefault(old) }
    }

    /**
     * Each trigger is formatted in tz as "yyyy-MM-dd HH:mm": take(10) gives the date, drop(11) the
     * time.
     */
    private fun localTimes(prayer: String, tz: java.util.TimeZone) = prayerAlarms(prayer)
        .map { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).apply { timeZone = tz }.format(java.util.Date(it.triggerAtTime)) }

    @Test fun weekOfAlarmsKeepsTheLocalTimeAcrossAClockChange() = withClocksGoingForward { tz ->
        PrayerTimesCache.save(app, 3.1, 101.6, times)
        NotificationMasterHelper.enable(app)
        val fajr = localTimes("Fajr", tz)
        assertEquals(7, fajr.map { it.take(10) }.toSet().size)
        // Triggers spaced a fixed 24 hours apart would read 06:10 once the clocks go forward;
        // every one must still read 05:10.
        assertEquals(listOf("05:10"), fajr.map { it.drop(11) }.distinct())
    }

    @Test fun rolledWindowKeepsTheLocalTimeAcrossAClockChange() = withClocksGoingForward { tz ->
        PrayerTimesCache.save(app, 3.1, 101.6, times)
        NotificationMasterHelper.enable(app)
        // Firing an Isha alarm makes its receiver re-arm the window, which must also keep the
        // local time across the change.
        am.fireAlarm(prayerAlarms("Isha").first())
        idle()
        val isha = localTimes("Isha", tz)
        assertEquals(7, isha.map { it.take(10) }.toSet().size)
        assertEquals(listOf("19:40"), isha.map { it.drop(11) }.distinct())
    }

    @Test fun rolledWindowUsesThePrayerTimesZoneNotTheDevicesOne() {
        val kl = java.util.TimeZone.getTimeZone("Asia/Kuala_Lumpur")
        // The phone runs on UTC while the times belong to Kuala Lumpur (+8 h); alarms built in the
        // device zone would read eight hours off.
        withDeviceZone(java.util.TimeZone.getTimeZone("UTC")) {   // the phone's own zone
            PrayerTimesCache.save(app, 3.1, 101.6, times.copy(timezone = kl.id))
            NotificationMasterHelper.enable(app)
            am.fireAlarm(prayerAlarms("Fajr").first())
            idle()
            assertEquals(listOf("05:10"), localTimes("Fajr", kl).map { it.drop(11) }.distinct())
        }
    }

    @Test fun firedPrayerAlarmNotifiesPlaysTheChosenSoundAndRollsTheWindow() {
        PrayerTimesCache.save(app, 3.1, 101.6, times)
        NotificationMasterHelper.enable(app)
        val asr = prayerAlarms("Asr").first()
        am.fireAlarm(asr)
        idle()

        // The notification is looked up by the id the manager maps to Asr.
        val posted = shadowOf(nm).getNotification(PrayerNotificationManager.notifIds.getValue("Asr"))
        assertEquals("Asr prayer time", posted.extras.getString("android.title"))
        assertEquals(35, alarmsFor(PrayerAlarmReceiver::class.java).size)   // the window rolled on
        val takbeer = startedAdhan()!!
        // The default false means this passes only if the intent sets takbeer to true explicitly;
        // the full adhan is not yet chosen.
        assertTrue(takbeer.getBooleanExtra(AdhanPlayerService.EXTRA_USE_TAKBEER, false))

        // The user chose the full adhan.
        AdhanPreferenceManager.setAdhanEnabled(app, true)
        am.fireAlarm(alarmsFor(PrayerAlarmReceiver::class.java).first())
        idle()
        val adhan = startedAdhan()!!
        // Here the default is true, so the extra must be explicitly false once the adhan is
        // enabled.
        assertFalse(adhan.getBooleanExtra(AdhanPlayerService.EXTRA_USE_TAKBEER, true))

        // The service plays the cached adhan file, and Stop ends it.
        val cached = File(app.filesDir, "adhan_cached.mp3").apply { writeBytes(ByteArray(64) { 1 }) }
        val players = mutableListOf<ShadowMediaPlayer>()
        // Every data source gets a 60-second duration, so the player is still STARTED when
        // asserted; the listener collects each shadow player made.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        val ctl = Robolectric.buildService(AdhanPlayerService::class.java, adhan).create().startCommand(0, 1)
        val service = ctl.get()
        assertTrue(AdhanPlayerService.isPlaying())
        assertEquals(DataSource.toDataSource(cached.absolutePath), players.last().dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.last().state)
        assertNotNull(shadowOf(service).lastForegroundNotification)

        // Stop arrives through the same service controller as a second start command, as a tap on
        // the notification's action would.
        ctl.withIntent(Intent(app, AdhanPlayerService::class.java).setAction(AdhanPlayerService.ACTION_STOP)).startCommand(0, 2)
        assertFalse(AdhanPlayerService.isPlaying())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test fun takbeerFallsBackToTheBundledSoundAndScreenOffSilencesIt() {
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        val intent = Intent(app, AdhanPlayerService::class.java).setAction(AdhanPlayerService.ACTION_PLAY)
            .putExtra(AdhanPlayerService.EXTRA_PRAYER_NAME, "Isha").putExtra(AdhanPlayerService.EXTRA_USE_TAKBEER, true)
        val service = Robolectric.buildService(AdhanPlayerService::class.java, intent).create().startCommand(0, 1).get()
        assertTrue(AdhanPlayerService.isPlaying())
        // The data source must be local, not an http stream.
        assertFalse(players.last().dataSource.toString().startsWith("http"))   // res/raw, not the stream

        // Turning the screen off must stop playback and make the service stop itself.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle()
        assertFalse(AdhanPlayerService.isPlaying())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test fun audioIsFetchedFromTheBackendStorage() {
        Backend.reset()
        // The sign-up reply is JSON; the regex pulls out its access_token for the upload.
        val token = Regex("\"access_token\"\\s*:\\s*\"([^\"]+)\"").find(
            http("POST", "/auth/v1/signup", """{"email":"adhan@example.com","password":"secret-123"}""".toByteArray(), null)
        )!!.groupValues[1]
        // "Audio%20files" is the bucket name with its space URL-encoded; three known bytes make
        // the cached copy easy to check.
        http("POST", "/storage/v1/object/Audio%20files/takbeer.mp3", byteArrayOf(7, 7, 7), token)
        AdhanPlayerService.prefetchAudioCache(app)
        val file = File(app.filesDir, "takbeer_cached.mp3")
        val until = System.currentTimeMillis() + 10_000
        // The prefetch works in the background, so this polls up to 10 s for a three-byte file
        // before comparing.
        while (!(file.exists() && file.length() == 3L) && System.currentTimeMillis() < until) Thread.sleep(50)
        assertEquals(listOf<Byte>(7, 7, 7), file.readBytes().toList())
    }

    private fun http(method: String, path: String, body: ByteArray, token: String?): String {
        val c = URI(Backend.url + path).toURL().openConnection() as HttpURLConnection
        c.requestMethod = method
        c.doOutput = true
        c.setRequestProperty("apikey", "local-anon-key")
        // Calls without a token are the JSON sign-up; calls with one upload audio.
        c.setRequestProperty("Content-Type", if (token == null) "application/json" else "audio/mpeg")
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        c.outputStream.use { it.write(body) }
        // Any non-2xx reply fails with the path and status code.
        check(c.responseCode in 200..299) { "$path: ${c.responseCode}" }
        return c.inputStream.bufferedReader().readText()
    }

    @Test fun morningReminderReportsTheStreakOverHaidhDays() {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        fun daysAgo(n: Int) = sdf.format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -n) }.time)
        // Every one of the five prayers marked done.
        val all = listOf("Fajr", "Dhuhr", "Asr", "Maghrib", "Isha").associateWith { true }
        PrayerLogStorage(app).saveLog(DayLog(daysAgo(1), all))
        PrayerLogStorage(app).saveLog(DayLog(daysAgo(3), all))
        // Day 2 is a haidh day between two full days; a streak of 2 shows it skipped over rather
        // than breaking the count.
        CalendarPrefs.saveHaidhDates(app, setOf(daysAgo(2)))
        NotificationMasterHelper.enable(app)

        val morning = alarmsFor(StreakReminderReceiver::class.java)
            .first { shadowOf(it.operation).savedIntent.action == StreakReminderReceiver.ACTION_STREAK_MORNING }
        am.fireAlarm(morning)
        idle()
        val posted = shadowOf(nm).getNotification(StreakReminderReceiver.NOTIF_ID_STREAK)
        assertEquals("2 day prayer streak — keep it going! 🔥", posted.extras.getString("android.title"))
        assertEquals(3, alarmsFor(StreakReminderReceiver::class.java).size)   // armed again for tomorrow
    }

    @Test fun bootReArmsPrayerReminderAndPlannerAlarms() {
        PrayerTimesCache.save(app, 3.1, 101.6, times)
        CalendarPrefs.setHaidhFeatureOn(app, true)
        CalendarPrefs.saveHaidhDates(app, setOf(CalendarCycleDetector.todayKey()))
        // The switch is set straight in preferences instead of through enable(), so no alarm
        // exists before boot and everything seen after comes from the boot receiver.
        app.getSharedPreferences("rendatec_prefs", Context.MODE_PRIVATE).edit().putBoolean("notif_enabled", true).commit()
        assertTrue(am.scheduledAlarms.isEmpty())

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        assertEquals(35, alarmsFor(PrayerAlarmReceiver::class.java).size)
        assertEquals(3, alarmsFor(StreakReminderReceiver::class.java).size)
        assertEquals(1, alarmsFor(CalendarReminderReceiver::class.java).size)
    }

    @Test fun plannerReminderIsArmedAndPostedOnItsOwnChannel() {
        CalendarPrefs.setHaidhFeatureOn(app, true)
        CalendarPrefs.saveHaidhDates(app, setOf(CalendarCycleDetector.todayKey()))
        app.getSharedPreferences("rendatec_prefs", Context.MODE_PRIVATE).edit().putBoolean("notif_enabled", true).commit()
        // Arms only the planner reminders, without the prayer or streak alarms.
        CalendarNotificationManager.rescheduleAllReminders(app)

        val alarm = alarmsFor(CalendarReminderReceiver::class.java).single()
        assertEquals(CalendarNotificationManager.TYPE_PURIFICATION, shadowOf(alarm.operation).savedIntent.getStringExtra("type"))
        am.fireAlarm(alarm)
        idle()
        assertNotNull(nm.getNotificationChannel(CalendarNotificationManager.CHANNEL_ID))
        val posted = shadowOf(nm).allNotifications.single()
        assertEquals(CalendarNotificationManager.CHANNEL_ID, posted.channelId)
        // The body must carry the purification reminder, on the planner's own channel rather than
        // the prayer one.
        assertTrue(posted.extras.getString("android.text")!!.contains("purification bath"))
    }

    @Test fun permissionPrompts() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        // With exact alarms refused, the helper asks to prompt.
        assertTrue(ExactAlarmPermissionHelper.shouldPrompt(app))
        ExactAlarmPermissionHelper.openSettings(app)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, opened.action)
        // The settings screen opens for this app's package through a package: URI.
        assertEquals("package:${app.packageName}", opened.dataString)
        ExactAlarmPermissionHelper.markPromptShown(app)
        // shouldShowPrompt, unlike shouldPrompt, also honours the prompt already having been
        // shown.
        assertFalse(ExactAlarmPermissionHelper.shouldShowPrompt(app))

        var confirmed = 0
        compose.setContent { NotificationPermissionDialog(onConfirm = { confirmed++ }, onDismiss = {}) }
        compose.onNodeWithText("Turn on prayer notifications").assertExists()
        compose.onNodeWithText("Not now").assertExists()
        // Only Allow should invoke onConfirm, once per tap.
        compose.onNodeWithText("Allow").performClick()
        assertEquals(1, confirmed)
    }
}
