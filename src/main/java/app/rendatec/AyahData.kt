/*
 * Holds one ayah's numbers, Arabic text, translation and optional tajweed text.
 */
package app.rendatec

data class AyahData(
    val number: Int,
    val numberInSurah: Int,
    val arabicText: String,
    val translation: String,
    val tajweedText: String = ""
)
