package app.rendatec

/** Ayah counts of the 114 surahs (Hafs numbering), 6236 in all. */
val SURAH_AYAH_COUNTS: IntArray = intArrayOf(
    7, 286, 200, 176, 120, 165, 206, 75, 129, 109, 123, 111, 43, 52, 99, 128, 111, 110, 98, 135,
    112, 78, 118, 64, 77, 227, 93, 88, 69, 60, 34, 30, 73, 54, 45, 83, 182, 88, 75, 85,
    54, 53, 89, 59, 37, 35, 38, 29, 18, 45, 60, 49, 62, 55, 78, 96, 29, 22, 24, 13,
    14, 11, 11, 18, 12, 12, 30, 52, 52, 44, 28, 28, 20, 56, 40, 31, 50, 40, 46, 42,
    29, 19, 36, 25, 22, 17, 19, 26, 30, 20, 15, 21, 11, 8, 8, 19, 5, 8, 8, 11,
    11, 8, 3, 9, 5, 4, 7, 3, 6, 3, 5, 4, 5, 6,
)

/** Global index of the first ayah of each surah, minus one. */
private val SURAH_OFFSETS: IntArray = IntArray(115).also { o ->
    for (i in 1..114) o[i] = o[i - 1] + SURAH_AYAH_COUNTS[i - 1]
}

/** Global ayah number 1..6236 of [ayah] in [surah]; 0 for a surah outside 1..114. */
fun surahAyahToGlobal(surah: Int, ayah: Int): Int =
    if (surah in 1..114) SURAH_OFFSETS[surah - 1] + ayah else 0

/**
 * The 30 juz as inclusive global-ayah ranges, juz 1 first. Juz starts: 1:1, 2:142, 2:253, 3:93,
 * 4:24, 4:148, 5:82, 6:111, 7:88, 8:41, 9:93, 11:6, 12:53, 15:1, 17:1, 18:75, 21:1, 23:1, 25:21,
 * 27:56, 29:46, 33:31, 36:28, 39:32, 41:47, 46:1, 51:31, 58:1, 67:1, 78:1.
 */
val JUZ_RANGES: List<IntRange> = listOf(
    1..148, 149..259, 260..385, 386..516, 517..640, 641..750, 751..899, 900..1041,
    1042..1200, 1201..1327, 1328..1478, 1479..1648, 1649..1802, 1803..2029, 2030..2214,
    2215..2483, 2484..2673, 2674..2875, 2876..3214, 3215..3385, 3386..3563, 3564..3732,
    3733..4089, 4090..4264, 4265..4510, 4511..4705, 4706..5104, 5105..5241, 5242..5672,
    5673..6236,
)

/** Juz 1..30 holding global ayah [globalAyah]; values outside 1..6236 give the nearest juz. */
fun juzForGlobal(globalAyah: Int): Int {
    val idx = JUZ_RANGES.indexOfFirst { globalAyah in it }
    return when {
        idx >= 0 -> idx + 1
        globalAyah < 1 -> 1
        else -> 30
    }
}
