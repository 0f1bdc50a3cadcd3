package app.rendatec

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.glance.appwidget.updateAll
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** J42-J46: each widget bound and updated through its receiver, and the tick from a prayer widget. */
@RunWith(AndroidJUnit4::class)
class WidgetsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val awm = shadowOf(AppWidgetManager.getInstance(context))
    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    @Before fun seed() {
        // WorkManager (which runs the Glance sessions) schedules only in the app's default process.
        context.applicationInfo.processName = android.app.Application.getProcessName()
        // As the Prayer tab saves them: Fajr has always come (00:00 UTC), Isha not until 23:59 UTC.
        PrayerTimesCache.save(context, 3.14, 101.69, PrayerTimes(
            imsak = "00:00", fajr = "00:00", sunrise = "00:00", dhuhr = "23:56", asr = "23:57",
            maghrib = "23:58", isha = "23:59", timezone = "UTC",
        ))
    }

    @After fun signOut() = runBlocking { RendaTecApp.supabaseClient.auth.signOut() }

    private fun bind(receiver: Class<*>, id: Int): Int {
        awm.addBoundWidget(id, AppWidgetProviderInfo().apply {
            provider = ComponentName(context, receiver); minWidth = 250; minHeight = 110
        })
        return id
    }

    private fun await(timeoutMs: Long = 30_000, what: () -> String = { "" }, ok: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            if (runCatching(ok).getOrDefault(false)) return
            Thread.sleep(50)
        }
        val work = runCatching { androidx.work.WorkManager.getInstance(context).getWorkInfosByTag("androidx.glance.session.SessionWorker").get() }
        throw AssertionError("timed out: ${what()}; work: $work")
    }

    private fun texts(id: Int): List<String> = viewTexts(runCatching { awm.getViewFor(id) }.getOrNull())

    /** One sandbox for all four: WorkManager, which runs the Glance sessions, lives on between tests. */
    @Test fun widgetsShowTheAppsDataAndATickFromThemIsTakenOnlyOnceThePrayersTimeHasCome() {
        // A supporter's view: the widgets show their content only once a purchase has been acknowledged.
        SupportPromptManager.markSupported(context)
        // Signed in, so the tick is pushed as the app pushes one.
        Backend.url; Backend.reset()
        runBlocking { RendaTecApp.supabaseClient.auth.signUpWith(Email) { email = "widget@example.com"; password = "secret-123" } }
        context.getSharedPreferences("rendatec_prefs", Context.MODE_PRIVATE).edit()
            .putFloat("prayer_completion_fajr", 0.9f).putFloat("prayer_completion_dhuhr", 0.5f)
            .putFloat("prayer_completion_asr", 0.5f).putFloat("prayer_completion_maghrib", 0.5f)
            .putFloat("prayer_completion_isha", 0.2f).apply()
        val started = QuranJourneyManager.startJourney(context)
        QuranJourneyManager.markRead(context, started, 2, 4, 286)
        val st = QuranJourneyManager.load(context)
        val daily = runBlocking { WidgetData.loadDailyInspiration(context) }
        val thin = bind(WidgetPrayerThinReceiver::class.java, 11)
        val wide = bind(WidgetPrayerWideReceiver::class.java, 12)
        val quran = bind(WidgetQuranJourneyReceiver::class.java, 13)
        val inspiration = bind(WidgetDailyInspirationReceiver::class.java, 14)
        // As the app refreshes them (updateAll finds each widget's ids through its receiver).
        runBlocking {
            WidgetPrayerThin().updateAll(context); WidgetPrayerWide().updateAll(context)
            WidgetQuranJourney().updateAll(context); WidgetDailyInspiration().updateAll(context)
        }
        val ticks = setOf("○", "◌", "✓", "–")

        await(what = { texts(thin).toString() }) { texts(thin).containsAll(listOf("Fajr", "00:00", "Isha", "23:59")) }
        assertEquals(listOf("○", "◌", "◌", "◌", "◌"), texts(thin).filter { it in ticks })

        await(what = { texts(wide).toString() }) { "Best" in texts(wide) }
        assertTrue(texts(wide).toString(), texts(wide).containsAll(listOf("90%", "Best", "20%", "Weak", "↗", "○", "–")))

        await(what = { texts(quran).toString() }) { "Continue" in texts(quran) }
        assertEquals(2, st.lastSurahNumber)
        assertTrue(texts(quran).toString(), texts(quran).containsAll(listOf("Quran Journey", "S2", "Verse ${st.lastAyahInSurah} of 286", "2 / 114 surahs")))

        await(what = { texts(inspiration).toString() }) { "Share" in texts(inspiration) }
        assertTrue(texts(inspiration).toString(), texts(inspiration).containsAll(listOf(daily.mainText, daily.reference, "↗", "Share")))

        // The tick: Isha (23:59 UTC) is refused, Fajr (00:00 UTC) is logged where the tracker reads it,
        // shown by the prayer widgets (their sessions still running) and pushed like a tick in the app.
        fun tick(prayer: String) = context.sendBroadcast(Intent(context, WidgetPrayerActionReceiver::class.java)
            .setAction(WidgetPrayerActionReceiver.ACTION_TICK).putExtra(WidgetPrayerActionReceiver.EXTRA_PRAYER_NAME, prayer))
        tick("Isha")
        tick("Fajr")
        val storage = PrayerLogStorage(context)
        await(what = { storage.getLog(today).toString() }) { storage.getLog(today).prayers["Fajr"] == true }
        assertTrue(storage.getLog(today).prayers["Isha"] != true)
        await(what = { texts(thin).toString() }) { "✓" in texts(thin) }
        assertEquals(listOf("✓", "◌", "◌", "◌", "◌"), texts(thin).filter { it in ticks })
        await(what = { texts(wide).toString() }) { "✓" in texts(wide) }
        val row = Regex("\\{[^}]*\"date\":\"$today\"[^}]*\\}")
        await(what = { Backend.get("dump/prayer_logs") }) { row.find(Backend.get("dump/prayer_logs"))!!.value.contains("\"fajr\":true") }
    }
}
