/*
 * Keeps per-day qadha counts in SharedPreferences and derives rolling totals from them. Every read
 * goes through getLog, which returns an all-zero log when an entry is missing or fails to decode.
 * logQadha reads a day, increments one counter and writes it back. The totals and the 30-day list
 * walk back one calendar day at a time from now, building each key with the shared formatter.
 */
package app.rendatec

import android.content.Context
import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** One day's qadha (made-up) prayers, stored as JSON under qadha_<date> in prefs qadha_tracker. */
@Serializable
data class QadhaDayLog(
    val date: String,
    val fajr: Int = 0,
    val dhuhr: Int = 0,
    val asr: Int = 0,
    val maghrib: Int = 0,
    val isha: Int = 0,
    val unspecified: Int = 0,
) {
    /**
     * Computed on each access and, having no backing field, left out of the serialized JSON.
     */
    val total: Int get() = fajr + dhuhr + asr + maghrib + isha + unspecified
}

// ──────────────────────────────────────────────────────────────
// Persistence — SharedPreferences + JSON
// ──────────────────────────────────────────────────────────────

class QadhaLogStorage(context: Context) {
    private val prefs = context.getSharedPreferences("qadha_tracker", Context.MODE_PRIVATE)
    /**
     * Extra fields in stored JSON are skipped rather than forcing the fallback empty log.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Locale.US keeps the formatted dates, and so the prefs keys, the same on every device locale.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    fun getLog(date: String): QadhaDayLog {
        val raw = prefs.getString("qadha_$date", null) ?: return QadhaDayLog(date)
        return try { json.decodeFromString(QadhaDayLog.serializer(), raw) } catch (_: Exception) { QadhaDayLog(date) }
    }

    fun saveLog(log: QadhaDayLog) {
        prefs.edit().putString("qadha_${log.date}", json.encodeToString(QadhaDayLog.serializer(), log)).apply()
    }

    /**
     * Anything but the five exact, case-sensitive names, including null, counts as unspecified;
     * e.g. "fajr" increments unspecified.
     */
    fun logQadha(date: String, prayer: String?): QadhaDayLog {
        val current = getLog(date)
        val updated = when (prayer) {
            "Fajr"    -> current.copy(fajr = current.fajr + 1)
            "Dhuhr"   -> current.copy(dhuhr = current.dhuhr + 1)
            "Asr"     -> current.copy(asr = current.asr + 1)
            "Maghrib" -> current.copy(maghrib = current.maghrib + 1)
            "Isha"    -> current.copy(isha = current.isha + 1)
            else      -> current.copy(unspecified = current.unspecified + 1)
        }
        saveLog(updated)
        return updated
    }

    fun getTodayTotal(): Int = getLog(sdf.format(Date())).total

    /**
     * Today plus the six previous days; e.g. on the 10th it covers the 4th through the 10th.
     */
    fun getWeekTotal(): Int {
        val cal = Calendar.getInstance()
        var total = 0
        repeat(7) {
            total += getLog(sdf.format(cal.time)).total
            cal.add(Calendar.DAY_OF_YEAR, -1)
        }
        return total
    }

    fun getMonthTotal(): Int {
        val cal = Calendar.getInstance()
        var total = 0
        repeat(30) {
            total += getLog(sdf.format(cal.time)).total
            cal.add(Calendar.DAY_OF_YEAR, -1)
        }
        return total
    }

    /**
     * Newest first: index 0 is today and index 29 is 29 days ago, with zero logs for days without
     * data.
     */
    fun getLast30Days(): List<QadhaDayLog> {
        val cal = Calendar.getInstance()
        return (0 until 30).map {
            val date = sdf.format(cal.time)
            cal.add(Calendar.DAY_OF_YEAR, -1)
            getLog(date)
        }
    }
}
