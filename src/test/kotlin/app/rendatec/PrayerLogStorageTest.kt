/*
 * Checks how PrayerLogStorage counts its streak of complete days when some days are marked as
 * haidh in CalendarPrefs. It runs under Robolectric so that a real application Context is
 * available.
 */
package app.rendatec

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrayerLogStorageTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Gives the yyyy-MM-dd date n days before today, the same key form used by saveLog and by the
     * haidh dates.
     */
    private fun daysAgo(n: Int): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -n) }.time)

    @Test
    fun streakSkipsHaidhDaysAndAnOpenToday() {
        val storage = PrayerLogStorage(context)
        val all = listOf("Fajr", "Dhuhr", "Asr", "Maghrib", "Isha").associateWith { true }
        // today open; 1 and 2 days ago complete; 3 days ago haidh; 4 days ago complete; 5 days ago open
        listOf(1, 2, 4).forEach { storage.saveLog(DayLog(daysAgo(it), all)) }
        CalendarPrefs.saveHaidhDates(context, setOf(daysAgo(3)))
        // Days 1 and 2 count, day 3 is skipped without breaking the run, and day 4 counts, giving
        // 3. An open today does not end the streak.
        assertEquals(3, storage.getStreak())

        CalendarPrefs.saveHaidhDates(context, emptySet())
        // Without haidh dates, day 3 breaks the run after days 1 and 2, giving 2.
        assertEquals(2, storage.getStreak())
    }
}
