/*
 * Fetches today's prayer times from one of two HTTP services, AlAdhan by coordinates or JAKIM
 * e-solat by zone, and turns both JSON replies into one PrayerTimes value. Each public suspend
 * function builds a URL from a base address and passes it, with a service-specific parser, to
 * fetchAndParse on the IO dispatcher. fetchAndParse gives null for any reply other than 200 and
 * rethrows transport errors, which the public functions log and turn into null. The parsers
 * likewise log and return null on malformed JSON.
 */
package app.rendatec

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Keys 1 to 12 turn JAKIM's numeric Hijri month into the English name AlAdhan sends, so both
 * sources fill hijriMonth alike; a number outside these keys leaves the month empty.
 */
private val HIJRI_MONTHS = mapOf(
    1 to "Muharram", 2 to "Safar", 3 to "Rabi' al-Awwal", 4 to "Rabi' al-Thani",
    5 to "Jumada al-Ula", 6 to "Jumada al-Thani", 7 to "Rajab", 8 to "Sha'ban",
    9 to "Ramadan", 10 to "Shawwal", 11 to "Dhu al-Qi'dah", 12 to "Dhu al-Hijjah"
)

class PrayerTimesRepository {
    private val json = Json { ignoreUnknownKeys = true }

    /** The two services' addresses: system properties, defaulting to the real hosts. */
    companion object {
        const val ALADHAN_URL_SETTING = "rendatec.aladhan.url"
        const val JAKIM_URL_SETTING = "rendatec.esolat.url"
        /**
         * The property is read on every call, so setting it before a request redirects that
         * request; paths appended later start with "/", so a base should have no trailing slash.
         */
        private fun aladhanBase() = System.getProperty(ALADHAN_URL_SETTING, "https://api.aladhan.com")
        private fun jakimBase() = System.getProperty(JAKIM_URL_SETTING, "https://www.e-solat.gov.my")
    }

    // Drops a trailing parenthesised suffix such as " (+08)" from a time value
    private fun cleanTime(time: String): String {
        // "04:52 (+08)" becomes "04:52"; because ".*" is greedy, everything from the first "(" to
        // the last ")" is removed.
        return time.replace(Regex("\\s*\\(.*\\)"), "").trim()
    }

    // Blocks on network I/O, so it must run off the main thread, as both callers ensure with
    // Dispatchers.IO. Connect and read each time out after 10 seconds. The parser runs only on a
    // 200 reply.
    private fun fetchAndParse(urlString: String, parser: (String) -> PrayerTimes?): PrayerTimes? {
        val url = URL(urlString)
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "GET"
        conn.connectTimeout = 10000
        conn.readTimeout = 10000
        return try {
            // Reading responseCode opens the connection, so connect failures and timeouts surface
            // here and reach the catch below.
            if (conn.responseCode == 200) {
                val response = conn.inputStream.bufferedReader().readText()
                conn.disconnect()
                parser(response)
            } else {
                conn.disconnect()
                null
            }
        } catch (e: Exception) {
            conn.disconnect()
            throw e
        }
    }

    // Gives null only when "data" or "timings" is absent or the JSON is invalid; any missing
    // single field becomes an empty string, so a result may hold blank times or dates.
    private fun parseAladhanResponse(response: String): PrayerTimes? {
        return try {
            val root = json.parseToJsonElement(response).jsonObject
            val data = root["data"]?.jsonObject ?: return null
            val timings = data["timings"]?.jsonObject ?: return null
            val dateObj = data["date"]?.jsonObject
            val gregorianDate = dateObj?.get("readable")?.jsonPrimitive?.content ?: ""
            val hijri = dateObj?.get("hijri")?.jsonObject

            val hijriDay = hijri?.get("day")?.jsonPrimitive?.content ?: ""
            val hijriMonth = hijri?.get("month")?.jsonObject?.get("en")?.jsonPrimitive?.content ?: ""
            val hijriYear = hijri?.get("year")?.jsonPrimitive?.content ?: ""
            val timezone = data["meta"]?.jsonObject?.get("timezone")?.jsonPrimitive?.content ?: ""

            PrayerTimes(
                cleanTime(timings["Imsak"]?.jsonPrimitive?.content ?: ""),
                cleanTime(timings["Fajr"]?.jsonPrimitive?.content ?: ""),
                cleanTime(timings["Sunrise"]?.jsonPrimitive?.content ?: ""),
                cleanTime(timings["Dhuhr"]?.jsonPrimitive?.content ?: ""),
                cleanTime(timings["Asr"]?.jsonPrimitive?.content ?: ""),
                cleanTime(timings["Maghrib"]?.jsonPrimitive?.content ?: ""),
                cleanTime(timings["Isha"]?.jsonPrimitive?.content ?: ""),
                cleanTime(timings["Midnight"]?.jsonPrimitive?.content ?: ""),
                gregorianDate,
                hijriDay,
                hijriMonth,
                hijriYear,
                timezone
            )
        } catch (e: Exception) {
            Log.e("RendaTec", "AlAdhan parse error: ${e.message}")
            null
        }
    }

    private fun parseJakimResponse(response: String): PrayerTimes? {
        return try {
            val root = json.parseToJsonElement(response).jsonObject
            val status = root["status"]?.jsonPrimitive?.content
            // Both status spellings count as success; any other value, including a missing status,
            // is logged and yields null.
            if (status == "OK!" || status == "OK") {
                val prayerArray = root["prayerTime"]?.jsonArray ?: return null
                // With period=today only the first entry is used; an empty array yields null.
                val entry = prayerArray.firstOrNull()?.jsonObject ?: return null

                val date = entry["date"]?.jsonPrimitive?.content ?: ""
                val hijriNum = entry["hijri"]?.jsonPrimitive?.content ?: ""
                // For "1446-09-15" this gives year "1446", month 9 mapped to "Ramadan" and day
                // "15"; a string with fewer parts leaves the missing pieces empty.
                val hijriParts = hijriNum.split("-")
                val hijriYear = hijriParts.getOrNull(0) ?: ""
                val hijriMonth = hijriParts.getOrNull(1)?.toIntOrNull()?.let { HIJRI_MONTHS[it] } ?: ""
                val hijriDay = hijriParts.getOrNull(2) ?: ""

                // JAKIM's "HH:mm:ss" times are cut to "HH:mm" like AlAdhan's, midnight is left
                // empty and the timezone is fixed.
                PrayerTimes(
                    (entry["imsak"]?.jsonPrimitive?.content ?: "").take(5),
                    (entry["fajr"]?.jsonPrimitive?.content ?: "").take(5),
                    (entry["syuruk"]?.jsonPrimitive?.content ?: "").take(5),
                    (entry["dhuhr"]?.jsonPrimitive?.content ?: "").take(5),
                    (entry["asr"]?.jsonPrimitive?.content ?: "").take(5),
                    (entry["maghrib"]?.jsonPrimitive?.content ?: "").take(5),
                    (entry["isha"]?.jsonPrimitive?.content ?: "").take(5),
                    "",
                    date,
                    hijriDay,
                    hijriMonth,
                    hijriYear,
                    "Asia/Kuala_Lumpur"
                )
            } else {
                Log.e("RendaTec", "JAKIM status: ${status}")
                null
            }
        } catch (e: Exception) {
            Log.e("RendaTec", "JAKIM parse error: ${e.message}")
            null
        }
    }

    suspend fun getPrayerTimes(
        latitude: Double,
        longitude: Double,
        method: Int = 3,
        school: Int = 0,
        timezoneString: String? = null
    ): PrayerTimes? = withContext(Dispatchers.IO) {
        try {
            // Unix time in seconds, placed in the path so the request asks for the current
            // moment's day.
            val timestamp = System.currentTimeMillis() / 1000
            // Only a non-blank timezone adds the timezonestring parameter; null or blank omits it.
            val tzParam = if (!timezoneString.isNullOrBlank()) "&timezonestring=$timezoneString" else ""
            val urlString =
                "${aladhanBase()}/v1/timings/$timestamp?latitude=$latitude&longitude=$longitude&method=$method&school=$school$tzParam"

            // Exceptions rethrown by fetchAndParse land in the catch below, so callers see failure
            // only as null.
            fetchAndParse(urlString) { parseAladhanResponse(it) }
        } catch (e: Exception) {
            Log.e("RendaTec", "Prayer times error: ${e.message}")
            null
        }
    }

    // The zone code goes into the query unchanged; a reply without an OK status yields null.
    suspend fun getJakimPrayerTimes(zone: String): PrayerTimes? = withContext(Dispatchers.IO) {
        try {
            val urlString =
                "${jakimBase()}/index.php?r=esolatApi/takwimsolat&period=today&zone=$zone"
            Log.d("RendaTec", "JAKIM request: $urlString")
            fetchAndParse(urlString) { parseJakimResponse(it) }
        } catch (e: Exception) {
            Log.e("RendaTec", "JAKIM error: ${e.message}")
            null
        }
    }
}
