/*
 * Builds the data objects that the home-screen widgets render, and makes placed widgets redraw.
 * Prayer data joins the cached prayer times, today's tracker log and figures read from
 * SharedPreferences. Quran data joins the journey state with the bundled Quran asset, and the
 * daily inspiration turns the calendar day into a source and an entry. Missing prayer times or
 * empty entry lists give default objects instead of failing.
 */
package app.rendatec

import android.content.Context
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.time.LocalDate

/** What the home-screen widgets show, read from the app's own data. */
object WidgetData {

    /**
     * This order is the order of the widget's prayer rows, and it is also the source of the
     * completion-rate pref keys.
     */
    private val PRAYER_NAMES = listOf("Fajr", "Dhuhr", "Asr", "Maghrib", "Isha")
    private val REFRESHED_AT = longPreferencesKey("refreshed_at")

    /**
     * Redraws every placed [widget]. Touching its Glance state makes a session that is still running
     * load the data again (the prayer widgets load it keyed on that state).
     */
    suspend fun refresh(context: Context, widget: GlanceAppWidget) {
        // One stamp covers the whole pass; with no placed widgets, the loop does nothing.
        val stamp = System.currentTimeMillis()
        GlanceAppWidgetManager(context).getGlanceIds(widget.javaClass).forEach { id ->
            updateAppWidgetState(context, id) { it[REFRESHED_AT] = stamp }
            widget.update(context, id)
        }
    }

    /**
     * Parses "H:MM" into minutes after midnight, so "05:12" gives 5·60+12 = 312. take(2) drops
     * anything after the minutes, so "05:12 x" also gives 312. A string with no colon, or with a
     * part that is not a number, gives null.
     */
    private fun minutesOf(time: String): Int? =
        time.split(":").takeIf { it.size >= 2 }?.let { p ->
            val h = p[0].trim().toIntOrNull() ?: return null
            val m = p[1].trim().take(2).toIntOrNull() ?: return null
            h * 60 + m
        }

    /**
     * Today's five prayers from the cached prayer times (a prayer is unlocked once its time has come
     * in the prayer times' own zone), today's ticks from the tracker log, and the figures the tracker
     * mirrors into rendatec_prefs. With no cached times the defaults are returned.
     */
    suspend fun loadPrayerData(context: Context): PrayerWidgetData {
        val times = PrayerTimesCache.load(context) ?: return PrayerWidgetData()
        // An empty timezone falls back to the device zone; the clock time below is read in this
        // same zone, so it compares directly with the prayer times.
        val zone = if (times.timezone.isNotEmpty()) TimeZone.getTimeZone(times.timezone) else TimeZone.getDefault()
        val nowMin = minutesOf(SimpleDateFormat("HH:mm", Locale.US).apply { timeZone = zone }.format(Date())) ?: 0
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val log = PrayerLogStorage(context).getLog(today)
        val (current, next) = getCurrentAndNextPrayer(times)
        val timeOf = mapOf(
            "Imsak" to times.imsak, "Fajr" to times.fajr, "Sunrise" to times.sunrise, "Dhuhr" to times.dhuhr,
            "Asr" to times.asr, "Maghrib" to times.maghrib, "Isha" to times.isha,
        )
        // completed is false when the log has no entry for the name, and isUnlocked is false when
        // the time cannot be parsed.
        val entries = PRAYER_NAMES.map { name ->
            val t = timeOf[name].orEmpty()
            WidgetPrayerEntry(
                name = name,
                time = t,
                completed = log.prayers[name] ?: false,
                isCurrent = name == current,
                isUnlocked = minutesOf(t)?.let { nowMin >= it } ?: false,
            )
        }
        val nextTime = timeOf[next].orEmpty()
        // Wraps past midnight: next at 05:00 (300) with now at 23:00 (1380) gives (300 − 1380 +
        // 1440) % 1440 = 360 minutes. An unparsable next time gives 0.
        val minutesUntil = minutesOf(nextTime)?.let { ((it - nowMin) + 1440) % 1440 }?.toLong() ?: 0L

        val prefs = context.getSharedPreferences("rendatec_prefs", Context.MODE_PRIVATE)
        // Each key is prayer_completion_ plus the lowercased name, such as prayer_completion_fajr;
        // a missing key reads as 0.
        val rates = PRAYER_NAMES.associateWith { prefs.getFloat("prayer_completion_${it.lowercase()}", 0f) }
        val hijri = CalendarHijriUtil.gregorianToHijri(Calendar.getInstance(zone))
        val lat = PrayerTimesCache.latitude
        val lng = PrayerTimesCache.longitude
        // A missing next name or time shows as a dash. The location is the coordinates to two
        // decimals with a dot, so 3.139 and 101.687 give "3.14, 101.69", or it is empty when
        // either coordinate is unknown.
        return PrayerWidgetData(
            nextPrayerName = next.ifEmpty { "—" },
            nextPrayerTime = nextTime.ifEmpty { "—" },
            minutesUntilNext = minutesUntil,
            prayers = entries,
            streak = prefs.getInt("prayer_streak", 0),
            overallLast30Pct = prefs.getInt("prayer_consistency_30", 0),
            completionRates = rates,
            thisMonthPct = prefs.getInt("prayer_this_month_pct", 0),
            lastMonthPct = prefs.getInt("prayer_last_month_pct", 0),
            hijriDate = hijri.formatLong(),
            gregorianDate = SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault()).apply { timeZone = zone }.format(Date()),
            locationLabel = if (lat != null && lng != null) String.format(Locale.US, "%.2f, %.2f", lat, lng) else "",
        )
    }

    /** The reader's place in the Quran journey, with the surah's name and its number of ayahs. */
    suspend fun loadQuranData(context: Context): QuranWidgetData {
        val state = QuranJourneyManager.load(context)
        // Clamping keeps the table index surah − 1 within 0..113, and a stored 0 is shown as surah
        // 1.
        val surah = state.lastSurahNumber.coerceIn(1, 114)
        // Any failure while loading the asset becomes null, so the name falls back to "Surah N"
        // and the ayah count falls back to SURAH_AYAH_COUNTS.
        val info = runCatching { loadQuranAsset(context).surahs.firstOrNull { it.number == surah } }.getOrNull()
        return QuranWidgetData(
            started = state.started,
            lastSurahNumber = surah,
            lastSurahName = info?.englishName ?: "Surah $surah",
            lastAyahInSurah = state.lastAyahInSurah,
            totalAyahsInSurah = info?.numberOfAyahs ?: SURAH_AYAH_COUNTS[surah - 1],
            khatamCount = state.khatamCount,
        )
    }

    /**
     * The verse or hadith of the day: the day picks the source in turn (Quran, Bukhari, Muslim) and
     * then one entry of it, so a day always gives the same entry and the next day another.
     */
    suspend fun loadDailyInspiration(context: Context, day: LocalDate = LocalDate.now()): DailyInspirationData {
        val dayIndex = day.toEpochDay()
        // The when covers three entries. floorMod keeps the index non-negative even for days
        // before the epoch, and consecutive days step through the entries: epoch days 4, 5 and 6
        // give 1, 2 and 0.
        return when (DailySourceType.entries[Math.floorMod(dayIndex, DailySourceType.entries.size)]) {
            DailySourceType.QURAN -> {
                val quran = loadQuranAsset(context)
                // Flattens every ayah into one list of (surah, ayah) pairs in surah order; a surah
                // with no ayahs adds none.
                val ayahs = quran.surahs.flatMap { s -> quran.ayahsBySurah[s.number].orEmpty().map { s to it } }
                if (ayahs.isEmpty()) return DailyInspirationData()
                // Multiplying by 7919 spreads the picks: with 100 ayahs, day 2 gives 15838 mod 100
                // = 38 and day 3 gives 23757 mod 100 = 57.
                val (surah, ayah) = ayahs[Math.floorMod(dayIndex * 7919, ayahs.size.toLong()).toInt()]
                val locator = "${surah.number}:${ayah.numberInSurah}"
                DailyInspirationData(
                    sourceType = DailySourceType.QURAN,
                    arabicText = ayah.arabicText,
                    mainText = ayah.translation,
                    reference = "${surah.englishName} $locator",
                    shareText = "${ayah.translation}\n\n— ${surah.englishName} $locator",
                    surahNumber = surah.number,
                    ayahNumber = ayah.numberInSurah,
                    shareRefName = surah.englishName,
                    shareRefLocator = locator,
                )
            }
            DailySourceType.BUKHARI -> dailyHadith(context, dayIndex, DailySourceType.BUKHARI, "bukhari", "Sahih al-Bukhari")
            DailySourceType.MUSLIM -> dailyHadith(context, dayIndex, DailySourceType.MUSLIM, "muslim", "Sahih Muslim")
        }
    }

    private suspend fun dailyHadith(context: Context, dayIndex: Long, type: DailySourceType, key: String, sourceName: String): DailyInspirationData {
        val (books, hadithMap) = HadithCache.load(context, "hadith/eng-$key.min.json", "hadith/ara-$key.min.json", key)
        // Sorting fixes the order of the numbers, so a given day picks the same hadith however the
        // map orders its keys.
        val numbers = hadithMap.keys.sorted()
        if (numbers.isEmpty()) return DailyInspirationData(sourceType = type)
        val hadith = hadithMap.getValue(numbers[Math.floorMod(dayIndex * 7919, numbers.size.toLong()).toInt()])
        // The book is the one whose hadith range holds the number; if no book matches, the locator
        // is only "#N".
        val book = books.firstOrNull { hadith.number in it.hadithFirst..it.hadithLast }
        val locator = "#${hadith.number}" + (book?.let { "  ·  ${it.name}" } ?: "")
        return DailyInspirationData(
            sourceType = type,
            arabicText = hadith.arabicText,
            mainText = hadith.englishText,
            reference = "$sourceName $locator",
            shareText = "${hadith.englishText}\n\n— $sourceName  ·  $locator",
            shareRefName = sourceName,
            shareRefLocator = locator,
        )
    }
}
