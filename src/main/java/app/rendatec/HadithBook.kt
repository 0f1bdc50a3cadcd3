/*
 * A hadith book's inclusive number range; an inverted range counts zero hadiths.
 */
package app.rendatec

data class HadithBook(
    val number: Int,
    val name: String,
    val hadithFirst: Int,
    val hadithLast: Int
) {
    val hadithCount: Int get() = (hadithLast - hadithFirst + 1).coerceAtLeast(0)
}
