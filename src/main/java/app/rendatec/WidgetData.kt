package app.rendatec

import android.content.Context
import java.time.LocalDate

/** What the home-screen widgets (and the widget links they send) show, read from the app's own data. */
object WidgetData {

    /**
     * The verse or hadith of the day: the day picks the source in turn (Quran, Bukhari, Muslim) and
     * then one entry of it, so a day always gives the same entry and the next day another.
     */
    suspend fun loadDailyInspiration(context: Context, day: LocalDate = LocalDate.now()): DailyInspirationData {
        val dayIndex = day.toEpochDay()
        return when (DailySourceType.entries[Math.floorMod(dayIndex, DailySourceType.entries.size)]) {
            DailySourceType.QURAN -> {
                val quran = loadQuranAsset(context)
                val ayahs = quran.surahs.flatMap { s -> quran.ayahsBySurah[s.number].orEmpty().map { s to it } }
                if (ayahs.isEmpty()) return DailyInspirationData()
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
        val numbers = hadithMap.keys.sorted()
        if (numbers.isEmpty()) return DailyInspirationData(sourceType = type)
        val hadith = hadithMap.getValue(numbers[Math.floorMod(dayIndex * 7919, numbers.size.toLong()).toInt()])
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
