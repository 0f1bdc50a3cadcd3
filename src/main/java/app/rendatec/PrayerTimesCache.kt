/*
 * Keeps the latest prayer times and coordinates in memory, backed by a private SharedPreferences
 * file. save fills the memory fields first and then writes every field to preferences. load
 * returns the in-memory copy when one is present; otherwise it rebuilds the copy from preferences
 * and stores it back in memory. clear empties both.
 */
package app.rendatec

import android.content.Context

/**
 * Small in-memory cache of the last prayer times, persisted to SharedPreferences
 * so it survives process death.
 */
object PrayerTimesCache {
    private const val PREFS = "hc_prayer_cache"

    /**
     * Once this is set, load returns it without touching preferences.
     */
    var prayerTimes: PrayerTimes? = null

    /**
     * Stays null until save runs, or until load finds stored bits; clear sets it back to null.
     */
    var latitude: Double? = null
    var longitude: Double? = null

    private const val K_LAT = "lat"
    private const val K_LNG = "lng"
    private const val K_IMSAK = "imsak"
    private const val K_FAJR = "fajr"
    private const val K_SUNRISE = "sunrise"
    private const val K_DHUHR = "dhuhr"
    private const val K_ASR = "asr"
    private const val K_MAGHRIB = "maghrib"
    private const val K_ISHA = "isha"
    private const val K_MIDNGT = "midnight"
    private const val K_DATE = "date"
    /**
     * This key holds the hijriDate field.
     */
    private const val K_H_DAY = "hijri_day"
    private const val K_H_MON = "hijri_month"
    private const val K_H_YR = "hijri_year"
    private const val K_TZ = "timezone"

    fun load(context: Context): PrayerTimes? {
        // After one successful load or save, later calls are answered from memory until clear
        // resets this.
        prayerTimes?.let { return it }
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Nothing has been saved yet when Fajr is missing
        val fajr = prefs.getString(K_FAJR, null) ?: return null
        // Coordinates are stored as raw double bits; Long.MIN_VALUE marks "absent"
        val latBits = prefs.getLong(K_LAT, Long.MIN_VALUE)
        val lngBits = prefs.getLong(K_LNG, Long.MIN_VALUE)
        // Missing keys leave the current in-memory coordinates unchanged, even if they are null.
        if (latBits != Long.MIN_VALUE) latitude = Double.fromBits(latBits)
        if (lngBits != Long.MIN_VALUE) longitude = Double.fromBits(lngBits)
        // Any stored field other than Fajr that is missing becomes an empty string.
        val times = PrayerTimes(
            imsak = prefs.getString(K_IMSAK, "") ?: "",
            fajr = fajr,
            sunrise = prefs.getString(K_SUNRISE, "") ?: "",
            dhuhr = prefs.getString(K_DHUHR, "") ?: "",
            asr = prefs.getString(K_ASR, "") ?: "",
            maghrib = prefs.getString(K_MAGHRIB, "") ?: "",
            isha = prefs.getString(K_ISHA, "") ?: "",
            midnight = prefs.getString(K_MIDNGT, "") ?: "",
            date = prefs.getString(K_DATE, "") ?: "",
            hijriDate = prefs.getString(K_H_DAY, "") ?: "",
            hijriMonth = prefs.getString(K_H_MON, "") ?: "",
            hijriYear = prefs.getString(K_H_YR, "") ?: "",
            timezone = prefs.getString(K_TZ, "") ?: "",
        )
        prayerTimes = times
        return times
    }

    fun save(context: Context, lat: Double, lng: Double, times: PrayerTimes) {
        latitude = lat
        longitude = lng
        prayerTimes = times
        // toBits keeps the exact 64-bit value, so 51.5 comes back as exactly 51.5. apply writes in
        // the background, but memory is already updated, so load in this process sees the new
        // values at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putLong(K_LAT, lat.toBits())
            .putLong(K_LNG, lng.toBits())
            .putString(K_IMSAK, times.imsak)
            .putString(K_FAJR, times.fajr)
            .putString(K_SUNRISE, times.sunrise)
            .putString(K_DHUHR, times.dhuhr)
            .putString(K_ASR, times.asr)
            .putString(K_MAGHRIB, times.maghrib)
            .putString(K_ISHA, times.isha)
            .putString(K_MIDNGT, times.midnight)
            .putString(K_DATE, times.date)
            .putString(K_H_DAY, times.hijriDate)
            .putString(K_H_MON, times.hijriMonth)
            .putString(K_H_YR, times.hijriYear)
            .putString(K_TZ, times.timezone)
            .apply()
    }

    fun clear(context: Context) {
        prayerTimes = null
        latitude = null
        longitude = null
        // With every key removed, load returns null until the next save.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
