/*
 * Stores one prayer log per day in private shared preferences, keyed by its yyyy-MM-dd date and
 * held as JSON, and builds summaries from those logs. Reads fall back to an empty DayLog, so every
 * summary can walk backwards over dates without checking whether a log exists. Streak and monthly
 * figures leave out the dates returned by CalendarPrefs.loadHaidhDates, which is reloaded on each
 * call.
 */
package app.rendatec

import android.content.Context
import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class PrayerLogStorage(context: Context) {
    private val ctx = context.applicationContext
    private val prefs = ctx.getSharedPreferences("prayer_tracker", Context.MODE_PRIVATE)
    /**
     * Unknown JSON fields are ignored, so stored logs that carry extra keys still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Formats every date key; getLog, the backward day walks and the Haidh set lookups all compare
     * strings in this one form.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    private fun loadHaidhDates(): Set<String> = CalendarPrefs.loadHaidhDates(ctx)

    fun getLog(date: String): DayLog {
        // A missing key or a value that fails to decode yields a fresh DayLog for the date instead
        // of an error.
        val s = prefs.getString(date, null) ?: return DayLog(date)
        return try { json.decodeFromString<DayLog>(s) } catch (e: Exception) { DayLog(date) }
    }

    fun saveLog(dayLog: DayLog) {
        prefs.edit().putString(dayLog.date, json.encodeToString(dayLog)).apply()
    }

    fun togglePrayer(date: String, prayer: String): DayLog {
        val log = getLog(date)
        // A prayer with no entry counts as false, so its first toggle marks it done; the new log
        // is saved before it is returned.
        val updated = log.prayers.toMutableMap().also { it[prayer] = !(it[prayer] ?: false) }
        val newLog = log.copy(prayers = updated)
        saveLog(newLog)
        return newLog
    }

    fun getLast30Days(): List<DayLog> {
        val cal = Calendar.getInstance()
        // Index 0 is today, then each earlier day, so the list runs newest first.
        return (0 until 30).map {
            val date = sdf.format(cal.time)
            cal.add(Calendar.DAY_OF_YEAR, -1)
            getLog(date)
        }
    }

    fun getStreak(): Int {
        val haidhDates = loadHaidhDates()
        val cal = Calendar.getInstance()
        val today = sdf.format(cal.time)
        var streak = 0
        var todaySkipped = false
        // Walks back at most 366 days. Haidh dates neither count nor end the streak, a complete
        // day adds one, an incomplete today is passed over once, and any other incomplete day
        // stops the walk. Example: today open, the two days before complete and the third not
        // gives 2.
        for (i in 0 until 366) {
            val date = sdf.format(cal.time)
            if (date in haidhDates) {
                cal.add(Calendar.DAY_OF_YEAR, -1)
                continue
            }
            val log = getLog(date)
            if (log.isAllCompleted) {
                streak++
                cal.add(Calendar.DAY_OF_YEAR, -1)
            } else if (date == today && !todaySkipped) {
                cal.add(Calendar.DAY_OF_YEAR, -1)
                todaySkipped = true
            } else break
        }
        return streak
    }

    /** Returns true if the given yyyy-MM-dd date is marked as a Haidh period. */
    fun isHaidhDate(dateKey: String): Boolean = loadHaidhDates().contains(dateKey)

    /** Returns the stored registration date key, setting it to today on the first call. */
    fun getRegistrationDate(): String {
        val saved = prefs.getString("registration_date", null)
        if (saved != null) return saved
        val today = sdf.format(Date())
        prefs.edit().putString("registration_date", today).apply()
        return today
    }

    /**
     * Newest first: the current month, then each earlier month, eleven steps back.
     */
    fun getLast12Months(): List<MonthStats> {
        val cal = Calendar.getInstance()
        return (0 until 12).map {
            val stats = getMonthStats(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH))
            cal.add(Calendar.MONTH, -1)
            stats
        }
    }

    /**
     * Counts completed prayers in one month (month is 0-based as in Calendar) over non-Haidh days
     * up to now, allowing five per eligible day; a month wholly in the future gives zero completed
     * and zero possible.
     */
    fun getMonthStats(year: Int, month: Int): MonthStats {
        val haidhDates = loadHaidhDates()
        val cal = Calendar.getInstance()
        cal.set(year, month, 1)
        val daysInMonth = cal.getActualMaximum(Calendar.DATE)
        val locale = Locale.getDefault()
        val labelFormat = SimpleDateFormat("MMM yyyy", locale)

        var totalCompleted = 0
        var eligibleDays = 0
        val today = Calendar.getInstance()

        for (day in 1..daysInMonth) {
            cal.set(year, month, day)
            // Stops at the first day later than the current moment, so the rest of the month is
            // not counted.
            if (cal.after(today)) break
            val date = sdf.format(cal.time)
            if (date !in haidhDates) {
                eligibleDays++
                totalCompleted += getLog(date).completedCount
            }
        }

        // The month index is 0-based, so index 8 becomes the key suffix 09.
        val key = String.format("%04d-%02d", year, month + 1)
        // Reset to day one so the label names the month itself rather than its last counted day.
        cal.set(year, month, 1)
        return MonthStats(key, labelFormat.format(cal.time), totalCompleted, eligibleDays * 5, daysInMonth)
    }
}
