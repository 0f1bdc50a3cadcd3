package app.rendatec

/**
 * Keys run 1 to 12; any other month number has no name here.
 */
private val HIJRI_MONTHS = mapOf(
    1 to "Muharram", 2 to "Safar", 3 to "Rabi' al-Awwal", 4 to "Rabi' al-Thani",
    5 to "Jumada al-Ula", 6 to "Jumada al-Thani", 7 to "Rajab", 8 to "Sha'ban",
    9 to "Ramadan", 10 to "Shawwal", 11 to "Dhu al-Qi'dah", 12 to "Dhu al-Hijjah"
)
