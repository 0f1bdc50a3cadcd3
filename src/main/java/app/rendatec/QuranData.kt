/*
 * Holds the surah list and each surah's ayahs, keyed by surah number.
 */
package app.rendatec

data class QuranData(
    val surahs: List<SurahInfo>,
    val ayahsBySurah: Map<Int, List<AyahData>>,
)
