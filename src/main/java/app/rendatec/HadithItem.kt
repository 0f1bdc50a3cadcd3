/*
 * Holds one hadith's number together with its Arabic and English texts.
 */
package app.rendatec

data class HadithItem(val number: Int, val arabicText: String, val englishText: String)
