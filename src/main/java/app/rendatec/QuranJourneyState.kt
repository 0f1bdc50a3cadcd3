/*
 * Holds reading progress through the Quran: the last position, counters, completion history and
 * the set of marked ayahs, each stored as a "surah_ayah" string. Juz and surah status are
 * recomputed from that set on each call.
 */
package app.rendatec

// Journey model
data class QuranJourneyState(
    val started: Boolean = false,
    val lastSurahNumber: Int = 1,
    val lastAyahInSurah: Int = 1,
    val lastGlobalAyah: Int = 1,
    val totalRead: Int = 0,              // ayahs read
    val khatamCount: Int = 0,            // completed Quran reads
    val khatamHistory: List<KhatamRecord> = emptyList(),
    val readAyahs: Set<String> = emptySet()   // "surah_ayah" unique marks
) {
    /**
     * Divides by 6236 total ayahs and clamps the result, so 3118 read gives 0.5 (50 percent).
     */
    val progressFraction: Float get() = (totalRead / 6236f).coerceIn(0f, 1f)
    val progressPercent: Int get() = (progressFraction * 100).toInt()

    fun isAyahRead(surah: Int, ayah: Int) = "${surah}_$ayah" in readAyahs

    fun juzStatus(juzNumber: Int): JuzStatus {
        // A juz number with no matching range yields UNSTARTED.
        val range = JUZ_RANGES.getOrNull(juzNumber - 1) ?: return JuzStatus.UNSTARTED
        val total = range.last - range.first + 1
        val done = readAyahs.count { key ->
            val parts = key.split("_")
            // Malformed keys are skipped, and unparsable parts become 0 before conversion to a
            // global ayah number.
            if (parts.size != 2) return@count false
            val s = parts[0].toIntOrNull() ?: 0
            val a = parts[1].toIntOrNull() ?: 0
            surahAyahToGlobal(s, a) in range
        }
        return when {
            done == 0 -> JuzStatus.UNSTARTED
            done >= total -> JuzStatus.COMPLETE
            else -> JuzStatus.IN_PROGRESS
        }
    }

    fun surahDoneCount(surahNum: Int, totalAyahs: Int): Int =
        (1..totalAyahs).count { ayahIdx -> isAyahRead(surahNum, ayahIdx) }
}
