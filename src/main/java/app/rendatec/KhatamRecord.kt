/*
 * Holds a numbered khatam and its completion time, deriving a locale-formatted date and an ordinal
 * label from ordinal().
 */
package app.rendatec

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class KhatamRecord(
    val number: Int,
    val completedAtMs: Long,
) {
    val formattedDate: String
        get() = SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(Date(completedAtMs))
    val ordinalLabel: String get() = "${ordinal(number)} Khatam"
}

/** English ordinal: 1st, 2nd, 3rd, 4th, 11th, 12th, 13th, 21st... */
fun ordinal(n: Int): String {
    // Teens always take "th": for 112, 112 % 100 is 12, giving 112th rather than 112nd.
    val suffix = if (n % 100 in 11..13) "th" else when (n % 10) {
        1 -> "st"
        2 -> "nd"
        3 -> "rd"
        else -> "th"
    }
    return "$n$suffix"
}
