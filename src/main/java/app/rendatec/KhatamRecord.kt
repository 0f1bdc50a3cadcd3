package app.rendatec

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class KhatamRecord(
    val number: Int,
    val completedAtMs: Long,
) {
    /**
     * Uses the default locale, which wrapContext replaces once a language is picked.
     */
    val formattedDate: String
        get() = SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(Date(completedAtMs))
    val ordinalLabel: String get() = "${ordinal(number)} Khatam"
}
