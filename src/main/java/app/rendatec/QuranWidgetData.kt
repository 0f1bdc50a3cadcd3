/*
 * Reading position and khatam count, defaulting to ayah 1 of surah 1 (7 ayahs), not started.
 */
package app.rendatec

data class QuranWidgetData(
    val started: Boolean = false,
    val lastSurahNumber: Int = 1,
    val lastSurahName: String = "Al-Fatiha",
    val lastAyahInSurah: Int = 1,
    val totalAyahsInSurah: Int = 7,
    val khatamCount: Int = 0
)
