/*
 * Models the two kinds of content that can be shared, each with Arabic text, an English
 * translation and an attribution.
 */
package app.rendatec

sealed class ShareData {
    data class Ayah(
        val arabicText: String,
        val translation: String,
        val surahName: String,
        val verseRef: String
    ) : ShareData()

    data class Hadith(
        val arabicText: String,
        val englishText: String,
        val source: String,
        val hadithRef: String
    ) : ShareData()
}
