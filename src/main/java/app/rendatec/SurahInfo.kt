/*
 * Immutable record of one surah's number, names, ayah count and revelation type.
 */
package app.rendatec

data class SurahInfo(
    val number: Int,
    val name: String,
    val englishName: String,
    val englishNameTranslation: String,
    val numberOfAyahs: Int,
    val revelationType: String
)
