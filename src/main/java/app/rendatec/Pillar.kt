/*
 * Plain numbered record with optional full Arabic text and translation.
 */
package app.rendatec

data class Pillar(
    val number: Int,
    val arabic: String,
    val name: String,
    val description: String,
    val fullArabic: String? = null,
    val fullTranslation: String? = null
)
