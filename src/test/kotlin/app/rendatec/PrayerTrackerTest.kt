package app.rendatec

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrayerTrackerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val context: Context = app

    /**
     * Gives the yyyy-MM-dd date offset days from today; a negative offset is a past day.
     */
    private fun day(offset: Int): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, offset) }.time)

    @Test
    fun aTickIsRefusedBeforeItsTimeAndAcceptedAfterUnderAnyLanguage() {
        Backend.url
        val before = Locale.getDefault()
        // A non-English default locale checks that the tick's time comparison and its date keys do
        // not depend on the default locale.
        Locale.setDefault(Locale.forLanguageTag("fa-IR"))
        try {
            val vm = PrayerTrackerViewModel(app)
            // Times in UTC: Fajr at 00:00 has always begun; Isha at 23:59 is still ahead (bar that minute).
            val times = PrayerTimes(fajr = "00:00", dhuhr = "00:01", asr = "00:02", maghrib = "00:03", isha = "23:59", timezone = "UTC")
            val nowUtc = SimpleDateFormat("HH:mm", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(java.util.Date())
            // Skipped during the 23:59 minute, when Isha would already have begun and the tick
            // would be accepted.
            if (nowUtc != "23:59") assertFalse(vm.togglePrayer("Isha", times))
            assertTrue(vm.togglePrayer("Fajr", times))
            assertEquals(day(0), vm.today)
            assertEquals(true, PrayerLogStorage(context).getLog(day(0)).prayers["Fajr"])
            assertEquals(false, PrayerLogStorage(context).getLog(day(0)).prayers["Isha"])
            // The tick is also stored under a boolean key built from today's date and the
            // lowercase prayer name.
            assertEquals(true, context.getSharedPreferences("rendatec_prefs", 0).getBoolean("prayer_${day(0)}_fajr", false))
        } finally {
            // Restores the default locale so later tests run under the original one.
            Locale.setDefault(before)
        }
    }

    @Test
    fun aQadhaEntryIsCountedForTodayTheWeekAndTheMonth() {
        Backend.url
        val vm = PrayerTrackerViewModel(app)
        // The two Isha entries from ten days ago count toward the month total but not toward today
        // or the week. The expected counts are today 1 + 1 = 2, week 2, and month 2 + 2 = 4.
        QadhaLogStorage(context).saveLog(QadhaDayLog(day(-10), isha = 2))
        // Refreshing first brings the seeded day into the counts before new entries are logged.
        vm.refreshQadhaStats()
        vm.logQadha("Fajr")
        // A null prayer is logged as unspecified, as the check on log.unspecified below shows.
        vm.logQadha(null)
        assertEquals(2, vm.todayQadhaCount)
        assertEquals(2, vm.weekQadhaCount)
        assertEquals(4, vm.monthQadhaCount)
        val log = QadhaLogStorage(context).getLog(day(0))
        assertEquals(1, log.fajr)
        assertEquals(1, log.unspecified)
    }

    @Test
    fun aPullMergesACloudDayAndPushesTheMergeBack() = runBlocking {
        Backend.url
        // Resetting the backend before sign-up keeps rows from earlier runs out of the merge and
        // out of the dump.
        Backend.reset()
        val client = RendaTecApp.supabaseClient
        client.auth.signUpWith(Email) { email = "prayer-sync@example.com"; password = "secret123" }
        val uid = client.auth.currentUserOrNull()!!.id
        try {
            val date = day(-3)
            // The remote day has Fajr and Isha done. The local day saved below has only Dhuhr
            // done.
            client.postgrest.rpc("upsert_prayer_log", buildJsonObject {
                put("p_user_id", uid); put("p_date", date); put("p_fajr", true); put("p_dhuhr", false)
                put("p_asr", false); put("p_maghrib", false); put("p_isha", true)
            })
            client.from("qadha_logs").insert(QadhaLogRow(userId = uid, date = date, fajr = 1, isha = 3))
            PrayerLogStorage(context).saveLog(DayLog(date, mapOf("Fajr" to false, "Dhuhr" to true, "Asr" to false, "Maghrib" to false, "Isha" to false)))
            // Local qadha has fajr 2 and isha 0, while the remote row has fajr 1 and isha 3.
            QadhaLogStorage(context).saveLog(QadhaDayLog(date, fajr = 2))

            PrayerSyncManager.pullAndMerge(context)
            QadhaSyncManager.pullAndMerge(context)

            val merged = PrayerLogStorage(context).getLog(date).prayers
            // The merged prayers are those done on either side: remote Fajr and Isha plus local
            // Dhuhr.
            assertEquals(listOf(true, true, false, false, true), listOf("Fajr", "Dhuhr", "Asr", "Maghrib", "Isha").map { merged[it] })
            val qadha = QadhaLogStorage(context).getLog(date)
            // The expected qadha counts take the larger value per prayer: fajr max(2, 1) = 2 and
            // isha max(0, 3) = 3.
            assertEquals(2, qadha.fajr)
            assertEquals(3, qadha.isha)
            // The merged day went back up: prayer_logs now has Dhuhr, qadha_logs the local Fajr count.
            val prayerRow = Regex("\\{[^}]*\"date\":\"$date\"[^}]*\\}").find(Backend.get("dump/prayer_logs"))!!.value
            assertTrue(prayerRow, prayerRow.contains("\"dhuhr\":true"))
            val qadhaRow = Regex("\\{[^}]*\"date\":\"$date\"[^}]*\\}").find(Backend.get("dump/qadha_logs"))!!.value
            assertTrue(qadhaRow, qadhaRow.contains("\"fajr\":2"))
        } finally {
            // Signs out even if an assertion fails, so the session does not carry into other
            // tests.
            client.auth.signOut()
        }
    }
}
