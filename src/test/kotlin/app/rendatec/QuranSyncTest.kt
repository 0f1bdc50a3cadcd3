package app.rendatec

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** J38: pulling merges the cloud row into the local journey and pushes the union back. */
@RunWith(AndroidJUnit4::class)
class QuranSyncTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /** A signed-up reader whose cloud row has read 2:255 and two khatams. */
    private suspend fun readerWithCloudProgress() {
        // Robolectric does not start androidx.startup's provider; the Auth session storage needs it.
        Backend.url
        Backend.reset()
        val auth = RendaTecApp.supabaseClient.auth
        auth.signUpWith(Email) { email = "reader@example.com"; password = "secret123" }
        val uid = auth.currentUserOrNull()!!.id
        RendaTecApp.supabaseClient.from("quran_progress").insert(
            QuranProgressRow(uid, 2, 256, 263, 1, 2, "1000,2000", """["2_255"]""", "20000")
        )
        QuranJourneyManager.startJourney(context)
    }

    @Test fun pullMergesCloudProgress() = runBlocking {
        readerWithCloudProgress()
        QuranJourneyManager.markRead(context, QuranJourneyManager.load(context), 1, 1, 7)

        QuranSyncManager.pullAndMerge(context)

        val merged = QuranJourneyManager.load(context)
        assertEquals(setOf("1_1", "2_255"), merged.readAyahs)
        assertEquals(2, merged.totalRead)
        assertEquals(2 to 256, merged.lastSurahNumber to merged.lastAyahInSurah)
        assertEquals(2, merged.khatamCount)
        assertEquals(listOf(1000L, 2000L), merged.khatamHistory.map { it.completedAtMs })
        assertTrue(QuranReadingPrefs.getReadDaysString(context).startsWith("20000,"))
        val cloud = Backend.get("dump/quran_progress")
        assertTrue(cloud, cloud.contains("1_1") && cloud.contains("2_255"))
    }

    /** J37: a journey back at its start (as after a khatam) replaces the cloud's position and read set. */
    @Test fun pushSendsColumnsAtTheirDefaults() = runBlocking {
        readerWithCloudProgress()

        QuranSyncManager.pushToCloud(context)

        val cloud = Backend.get("dump/quran_progress")
        listOf("\"last_surah\":1,", "\"last_ayah\":1,", "\"total_read\":0,", "\"read_ayahs\":\"[]\"").forEach { assertTrue(cloud, cloud.contains(it)) }
    }
}
