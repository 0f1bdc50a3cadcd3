package app.rendatec

/**
 * Prayer timings for a given location and date.
 */
data class PrayerTimes(
    val imsak:          String = "",
    val fajr:           String = "",
    val sunrise:        String = "",
    val dhuhr:          String = "",
    val asr:            String = "",
    val maghrib:        String = "",
    val isha:           String = "",
    val midnight:       String = "",

    val date:           String = "",
    val hijriDate:      String = "",
    val hijriMonth:     String = "",
    val hijriYear:      String = "",
    val timezone:       String = ""
)
