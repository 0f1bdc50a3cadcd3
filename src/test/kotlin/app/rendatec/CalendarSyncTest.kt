/*
 * Checks that pulling calendar data signs in a fresh user, merges the day sets pushed by another
 * device with this device's days, and takes whichever settings copy is newer. The order matters:
 * everything is pushed first, then the local prefs are wiped and rewritten with different days and
 * old settings, and only then is pullAndMerge called. A second pull after a fresh local edit
 * checks that newer local settings win. Signing out in finally keeps a failed assertion from
 * leaving the session open for later tests.
 */
package app.rendatec

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLog

/** Calendar sync (J32) against the Supabase stand-in. */
@RunWith(AndroidJUnit4::class)
class CalendarSyncTest {
    private val ctx: Context get() = ApplicationProvider.getApplicationContext()

    @Test
    fun pullMergesCloudDaysAndTheNewerSettings() = runBlocking {
        // Robolectric log output goes to stdout so sync logging shows up in the test output.
        ShadowLog.stream = System.out
        Backend.url
        Backend.reset()
        RendaTecApp.supabaseClient.auth.signUpWith(Email) { email = "planner@example.com"; password = "secret-123" }
        try {
            pullAndCheck()
        } finally {
            RendaTecApp.supabaseClient.auth.signOut()
        }
    }

    private suspend fun pullAndCheck() {

        // another device pushed these
        CalendarSyncManager.pushFastedDay(ctx, "2026-01-05", true)
        CalendarSyncManager.pushHaidhDay(ctx, "2026-01-10", true)
        CalendarSyncManager.pushFlow(ctx, "2026-01-10", 3)
        CalendarSyncManager.pushSymptoms(ctx, "2026-01-10", listOf("cramps"))
        CalendarPrefs.saveQadhaOwed(ctx, 1447, 7)
        CalendarPrefs.setHaidhFeatureOn(ctx, true)
        CalendarSyncManager.pushSettings(ctx)

        // this device: other days and older settings
        ctx.getSharedPreferences("calendar_prefs", Context.MODE_PRIVATE).edit().clear().commit()
        CalendarPrefs.saveFastedDates(ctx, setOf("2026-01-06"))
        CalendarPrefs.saveQadhaOwed(ctx, 1447, 2)
        // A settings time of 1000 ms is older than the cloud copy pushed above, so the pull must
        // replace the local 2 with the cloud's 7.
        CalendarPrefs.setSettingsUpdatedAt(ctx, 1_000L)

        CalendarSyncManager.pullAndMerge(ctx)
        // Days are unioned: the cloud's day plus the local one.
        assertEquals(setOf("2026-01-05", "2026-01-06"), CalendarPrefs.loadFastedDates(ctx))
        assertEquals(setOf("2026-01-10"), CalendarPrefs.loadHaidhDates(ctx))
        assertEquals(3, CalendarPrefs.loadFlow(ctx, "2026-01-10"))
        assertEquals(listOf("cramps"), CalendarPrefs.loadSymptoms(ctx, "2026-01-10"))
        assertEquals(7, CalendarPrefs.loadQadhaOwed(ctx, 1447))
        assertTrue(CalendarPrefs.isHaidhFeatureOn(ctx))
        // the merged days went back up
        val cloud = Backend.get("dump/fasting_logs")
        assertTrue(cloud, cloud.contains("2026-01-05") && cloud.contains("2026-01-06"))

        // settings edited here after the cloud copy stay
        Thread.sleep(1_100)
        CalendarPrefs.saveQadhaOwed(ctx, 1447, 4)
        CalendarSyncManager.pullAndMerge(ctx)
        assertEquals(4, CalendarPrefs.loadQadhaOwed(ctx, 1447))
    }
}
