/*
 * Holds the prayer-time settings and helpers: preference keys, the table of calculation-method
 * ids, per-country defaults for method and Asr school, location-to-timezone and location-to-zone
 * lookups, the current/next prayer finder, and colours. The country defaults return either an id
 * from calculationMethods or one of the two negative special ids. getCurrentAndNextPrayer reads a
 * PrayerTimes and compares its "HH:mm" strings with the clock in that record's timezone.
 */
package app.rendatec

import androidx.compose.ui.graphics.Color

const val PREF_PRAYER_METHOD = "prayer_calc_method"

/** Special method ids for the JAKIM and KHEU calculation modes. */
const val JAKIM_METHOD = -1
const val KHEU_METHOD = -2

/**
 * Pairs of method id and display name, ordered by name rather than id; every positive id returned
 * by getDefaultMethodForCountry appears here.
 */
val calculationMethods = listOf(
    19 to "Algeria",
    13 to "Diyanet Isleri Baskanligi, Turkey",
    16 to "Dubai",
    5 to "Egyptian General Authority of Survey",
    8 to "Gulf Region",
    7 to "Institute of Geophysics, University of Tehran",
    2 to "Islamic Society of North America (ISNA)",
    20 to "Kemenag RI (Indonesia)",
    9 to "Kuwait",
    11 to "Majlis Ugama Islam Singapura",
    15 to "Moonsighting Committee Worldwide",
    21 to "Morocco",
    3 to "Muslim World League (MWL)",
    10 to "Qatar",
    0 to "Shia Ithna-Ashari",
    14 to "Spiritual Administration of Muslims of Russia",
    18 to "Tunisia",
    4 to "Umm Al-Qura University, Makkah",
    12 to "Union Organization Islamic de France",
    1 to "University of Islamic Sciences, Karachi"
)

/** Converts ISO 3166-1 alpha-2 country code to flag emoji (e.g. "MY" → "🇲🇾"). */
fun countryCodeToFlag(countryCode: String): String {
    if (countryCode.length != 2) return ""
    // Shifts an uppercase letter onto the regional indicator symbols; for example 'M' (0x4D) plus
    // base (0x1F1A5) gives 0x1F1F2.
    val base = 0x1F1E6 - 'A'.code
    return String(Character.toChars(countryCode.uppercase().codePointAt(0) + base)) +
           String(Character.toChars(countryCode.uppercase().codePointAt(1) + base))
}

/**
 * Matching ignores case because the code is uppercased; the listed codes give 1 and every other
 * code gives 0.
 */
fun getDefaultAsrSchoolForCountry(countryCode: String): Int {
    return when (countryCode.uppercase()) {
        "PK", "IN", "BD", "AF", "TR" -> 1
        else -> 0
    }
}

fun getIndonesianTimezone(latitude: Double, longitude: Double): String {
    // Order matters because the first true branch wins: longitude 131 or more is always Jayapura,
    // while 124 to 131 is Jayapura only north of latitude -8; for example (-9.0, 125.0) fails the
    // second check and gets Makassar.
    return when {
        longitude >= 131.0 -> "Asia/Jayapura"
        longitude >= 124.0 && latitude > -8.0 -> "Asia/Jayapura"
        longitude >= 115.0 -> "Asia/Makassar"
        else -> "Asia/Jakarta"
    }
}

fun getDefaultMethodForCountry(countryCode: String): Int {
    // Matching ignores case; MY and BN get the negative special ids, and any unlisted code falls
    // back to 3.
    return when (countryCode.uppercase()) {
        "MY" -> JAKIM_METHOD
        "BN" -> KHEU_METHOD
        "ID" -> 20
        "AE" -> 16
        "SA" -> 4
        "KW" -> 9
        "QA" -> 10
        "BH", "OM", "YE" -> 8
        "PK" -> 1
        "BD" -> 1
        "SG" -> 11
        "IR" -> 7
        "MA" -> 21
        "TR" -> 13
        "RU" -> 14
        "US", "CA" -> 2
        "FR" -> 12
        "DZ" -> 19
        "TN" -> 18
        "EG", "LY", "SD", "ER", "DJ", "SO", "KE", "TZ", "GN", "SN", "CI",
        "ML", "BF", "NE", "NG", "CM", "TD", "GW",
        "GM", "SL", "MU", "MR", "GH" -> 5
        else -> 3
    }
}

/**
 * Both inputs are lowercased and matched by substring. The Kuala Lumpur, Putrajaya and Labuan
 * checks run first so they win over any state match. Within a state the city tests run in order
 * and the first hit wins, otherwise the state default is used; for example area "Selangor" with
 * city "Klang" gives SGR03. An unrecognised area also gives WLY01.
 */
fun getMalaysianZone(city: String, adminArea: String): String {
    val c = city.lowercase()
    val a = adminArea.lowercase()

    if (a.contains("kuala lumpur") || c.contains("kuala lumpur") ||
        a.contains("putrajaya") || c.contains("putrajaya")) return "WLY01"

    if (a.contains("labuan") || c.contains("labuan")) return "WLY02"

    if (a.contains("selangor")) {
        if (c.contains("kuala selangor") || c.contains("sabak bernam")) return "SGR02"
        if (c.contains("klang") || c.contains("kuala langat")) return "SGR03"
        return "SGR01"
    }

    if (a.contains("johor")) {
        if (c.contains("mersing")) return "JHR01"
        if (c.contains("kluang") || c.contains("pontian")) return "JHR03"
        if (c.contains("batu pahat") || c.contains("muar") || c.contains("segamat")) return "JHR04"
        return "JHR02"
    }

    if (a.contains("pahang")) {
        if (c.contains("tioman")) return "PHG01"
        if (c.contains("pekan") || c.contains("rompin")) return "PHG02"
        if (c.contains("bentong") || c.contains("cameron") || c.contains("lipis") || c.contains("raub")) return "PHG03"
        if (c.contains("kuantan")) return "PHG05"
        return "PHG04"
    }

    if (a.contains("perlis")) return "PLS01"
    if (a.contains("kedah")) return "KDH01"
    if (a.contains("penang") || a.contains("pulau pinang")) return "PNG01"
    if (a.contains("perak")) return "PRK01"
    if (a.contains("negeri sembilan")) return "NGS01"
    if (a.contains("melaka") || a.contains("malacca")) return "MLK01"
    if (a.contains("terengganu")) return "TRG01"
    if (a.contains("kelantan")) return "KTN01"
    if (a.contains("sabah")) return "SBH01"
    if (a.contains("sarawak")) return "SWK01"

    return "WLY01"
}

/** SharedPreferences key for whether the user has set the calculation method. */
const val PREF_PRAYER_METHOD_USER_SET = "prayer_method_user_set"

/**
 * Turns the current time and the seven listed times into minutes since midnight and picks the
 * latest prayer already reached, with the following one as next. This assumes the times are in
 * ascending order.
 */
fun getCurrentAndNextPrayer(times: PrayerTimes): Pair<String, String> {
    return try {
        // An empty timezone falls back to the device default zone.
        val zone = if (times.timezone.isNotEmpty()) java.util.TimeZone.getTimeZone(times.timezone)
                   else java.util.TimeZone.getDefault()
        val sdf = java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault()).apply {
            timeZone = zone
        }
        val now = sdf.format(java.util.Date())
        // "HH:mm" splits into hour and minute, so "07:45" becomes 465.
        val nowMin = now.split(":").let { it[0].toInt() * 60 + it[1].toInt() }

        val prayers = listOf(
            "Imsak" to times.imsak,
            "Fajr" to times.fajr,
            "Sunrise" to times.sunrise,
            "Dhuhr" to times.dhuhr,
            "Asr" to times.asr,
            "Maghrib" to times.maghrib,
            "Isha" to times.isha
        ).map { (name, time) ->
            val p = time.split(":")
            // A time that is not two numeric parts throws here, and the catch below returns a pair
            // of empty strings.
            name to (p[0].toInt() * 60 + p[1].toInt())
        }

        var currentIdx = -1
        // Scanning backwards finds the last time not later than now; for example, at 13:05 with
        // Dhuhr 13:00 and Asr 16:30 it stops at Dhuhr.
        for (i in prayers.indices.reversed()) {
            if (nowMin >= prayers[i].second) { currentIdx = i; break }
        }

        // Before Imsak nothing has been reached, so the current prayer is Isha from the night
        // before and the next one is Imsak.
        val currentName = if (currentIdx >= 0) prayers[currentIdx].first else prayers.last().first
        // After Isha there is no later entry, so the next prayer wraps round to Imsak.
        val nextName = if (currentIdx >= 0 && currentIdx < prayers.size - 1)
            prayers[currentIdx + 1].first else "Imsak"

        currentName to nextName
    } catch (e: Exception) { "" to "" }
}

// ── Prayer colours ────────────────────────────────────────────────────────────

val PrayerDeepTeal    = Color(0xFF0A5E4E)
val PrayerBrightAqua  = Color(0xFF20C5B1)
val PrayerGlowAqua    = Color(0xFF40E8D0)
val PrayerAquaRowBg   = Color(0xFFE8F6F3)
