package app.rendatec

/**
 * Represents a fully resolved Quran or Hadith entry,
 * ready to be rendered.
 */
data class DailyInspirationData(
    val sourceType: DailySourceType = DailySourceType.QURAN,
    val arabicText: String = "",
    val mainText: String = "",
    val reference: String = "",
    val shareText: String = "",
    // Quran-specific
    val surahNumber: Int = 0,
    val ayahNumber: Int = 0,
    val shareRefName: String = "",
    val shareRefLocator: String = "",
)
