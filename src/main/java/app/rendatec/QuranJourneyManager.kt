/*
 * Keeps a reader's progress through the Quran in one SharedPreferences file and converts it to and
 * from QuranJourneyState. load reads the stored values with defaults, and markRead records one new
 * ayah, advances the position and writes everything back. When the total reaches 6236, markRead
 * counts a khatam, appends a timestamp and resets progress. startJourney resets progress,
 * writeFromCloud overwrites it, and estimateDaysToFinish projects the remaining days from the
 * stored start time.
 */
package app.rendatec

import android.content.Context
import android.content.SharedPreferences
import kotlin.math.ceil

object QuranJourneyManager {

    private const val PREFS               = "quran_journey"
    private const val K_STARTED           = "started"
    private const val K_LAST_SURAH        = "last_surah"
    private const val K_LAST_AYAH         = "last_ayah"
    private const val K_LAST_GLOBAL       = "last_global"
    private const val K_TOTAL_READ        = "total_read"
    private const val K_KHATAM            = "khatam"
    private const val K_KHATAM_DATES      = "khatam_dates"
    private const val K_JOURNEY_START_MS  = "journey_start_ms"
    private const val K_READ_AYAHS        = "read_ayahs"

    /**
     * Missing keys default to surah 1, ayah 1, nothing read and no khatams.
     */
    fun load(ctx: Context): QuranJourneyState {
        val p = prefs(ctx)
        val datesRaw = p.getString(K_KHATAM_DATES, "") ?: ""
        val dates = parseDates(datesRaw)
        // Copies the set because SharedPreferences forbids changing the instance it returns.
        val readAyahs = p.getStringSet(K_READ_AYAHS, emptySet())?.toSet() ?: emptySet()
        return QuranJourneyState(
            started       = p.getBoolean(K_STARTED, false),
            lastSurahNumber = p.getInt(K_LAST_SURAH, 1),
            lastAyahInSurah = p.getInt(K_LAST_AYAH, 1),
            lastGlobalAyah = p.getInt(K_LAST_GLOBAL, 1),
            totalRead     = p.getInt(K_TOTAL_READ, 0),
            khatamCount   = p.getInt(K_KHATAM, 0),
            khatamHistory = dates.mapIndexed { i, ms -> KhatamRecord(i + 1, ms) },
            readAyahs     = readAyahs,
        )
    }

    fun markRead(
        ctx: Context,
        current: QuranJourneyState,
        surahNumber: Int,
        ayahInSurah: Int,
        surahAyahs: Int,
        totalSurahs: Int = 114,
    ): QuranJourneyState {
        val ayahKey = "${surahNumber}_${ayahInSurah}"
        // A repeat mark returns the state unchanged, so totals never double-count.
        if (current.isAyahRead(surahNumber, ayahInSurah)) return current

        val newReadAyahs = current.readAyahs + ayahKey
        val newTotalRead = current.totalRead + 1

        // Advance position
        var nSurah = surahNumber
        var nAyah  = ayahInSurah
        var nKhatam = current.khatamCount
        var nRead  = newTotalRead

        // Example: totalRead 6235 plus this ayah gives 6236, which adds a khatam and resets the
        // position to 1:1 and the count to 0.
        val quranComplete = newTotalRead >= 6236
        when {
            quranComplete -> {
                nKhatam    = nKhatam + 1
                nSurah = 1; nAyah = 1
                nRead      = 0
            }
            // Example: ayah 5 of a 7-ayah surah moves to ayah 6; ayah 7 of surah 2 moves to 3:1;
            // the last ayah of surah 114 before completion leaves the position unchanged.
            ayahInSurah < surahAyahs -> nAyah = ayahInSurah + 1
            surahNumber < totalSurahs -> { nSurah = surahNumber + 1; nAyah = 1 }
            else -> {}
        }

        val nReadAyahs = if (quranComplete) emptySet<String>() else newReadAyahs

        // Persist
        val datesStr = if (quranComplete) {
            // Appends the current time: an empty value becomes "now", and "a" becomes "a,now".
            prefs(ctx).getString(K_KHATAM_DATES, "")?.let { if (it.isEmpty()) System.currentTimeMillis().toString() else "${it},${System.currentTimeMillis()}" } ?: System.currentTimeMillis().toString()
        } else prefs(ctx).getString(K_KHATAM_DATES, "") ?: ""
        val nHistory = parseDates(datesStr).mapIndexed { i, ms -> KhatamRecord(i + 1, ms) }

        prefs(ctx).edit()
            .putInt(K_LAST_SURAH, nSurah)
            .putInt(K_LAST_AYAH, nAyah)
            .putInt(K_LAST_GLOBAL, surahAyahToGlobal(nSurah, nAyah))
            .putInt(K_TOTAL_READ, nRead)
            .putInt(K_KHATAM, nKhatam)
            .putString(K_KHATAM_DATES, datesStr)
            .putStringSet(K_READ_AYAHS, nReadAyahs.toMutableSet())
            .apply {
                if (quranComplete) {
                    putLong(K_JOURNEY_START_MS, 0L)
                } else {
                    // Reads the committed value, so only the first read after a reset or
                    // completion stamps the start time.
                    val startMs = prefs(ctx).getLong(K_JOURNEY_START_MS, 0L)
                    if (startMs == 0L) putLong(K_JOURNEY_START_MS, System.currentTimeMillis())
                }
            }
            .apply()

        QuranReadingPrefs.recordReadToday(ctx)

        return current.copy(
            lastSurahNumber = nSurah,
            lastAyahInSurah = nAyah,
            lastGlobalAyah = surahAyahToGlobal(nSurah, nAyah),
            totalRead     = nRead,
            khatamCount   = nKhatam,
            khatamHistory = nHistory,
            readAyahs     = nReadAyahs,
        )
    }

    /** Pace-based days left. */
    fun estimateDaysToFinish(ctx: Context, current: QuranJourneyState): Int? {
        // Returns null until something is read and a start time exists.
        if (current.totalRead <= 0) return null
        val startMs = prefs(ctx).getLong(K_JOURNEY_START_MS, 0L)
        if (startMs <= 0) return null
        // Elapsed days are floored with a minimum of 1; example: 300 read over 10 days is 30 a
        // day, 5936 left, ceil(197.9) = 198, capped at 9999.
        val days = ((System.currentTimeMillis() - startMs) / 86_400_000L).coerceAtLeast(1L)
        val ayahsPerDay = current.totalRead.toDouble() / days
        if (ayahsPerDay <= 0) return null
        val remaining = 6236 - current.totalRead
        if (remaining <= 0) return 0
        return ceil(remaining / ayahsPerDay).toInt().coerceIn(0, 9999)
    }

    /**
     * Keeps the khatam date list untouched while setting the khatam count to 0.
     */
    fun startJourney(ctx: Context): QuranJourneyState {
        prefs(ctx).edit()
            .putBoolean(K_STARTED, true)
            .putInt(K_LAST_SURAH, 1)
            .putInt(K_LAST_AYAH, 1)
            .putInt(K_LAST_GLOBAL, 1)
            .putInt(K_TOTAL_READ, 0)
            .putInt(K_KHATAM, 0)
            .putLong(K_JOURNEY_START_MS, 0L)
            .putStringSet(K_READ_AYAHS, emptySet())
            .apply()
        // apply() updates the in-memory prefs at once, so load already sees the existing dates.
        return QuranJourneyState(
            started       = true,
            khatamHistory = load(ctx).khatamHistory,
        )
    }

    /** Cloud restore — writes cloud snapshot into local prefs. */
    fun writeFromCloud(
        context: Context,
        lastSurah: Int, lastAyah: Int, lastGlobalAyah: Int,
        totalRead: Int, khatamCount: Int, khatamDates: String,
        readAyahs: Set<String>,
    ) {
        // Leaves the journey start time as stored, so the pace estimate keeps its previous start
        // time.
        prefs(context).edit()
            .putBoolean(K_STARTED, true)
            .putInt(K_LAST_SURAH, lastSurah)
            .putInt(K_LAST_AYAH, lastAyah)
            .putInt(K_LAST_GLOBAL, lastGlobalAyah)
            .putInt(K_TOTAL_READ, totalRead)
            .putInt(K_KHATAM, khatamCount)
            .putString(K_KHATAM_DATES, khatamDates)
            .putStringSet(K_READ_AYAHS, readAyahs.toMutableSet())
            .apply()
    }

    private fun prefs(ctx: Context): SharedPreferences = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Blank or non-numeric entries are dropped, so an empty string yields an empty list.
     */
    private fun parseDates(raw: String): List<Long> =
        raw.split(",").mapNotNull { it.trim().toLongOrNull() }
}
