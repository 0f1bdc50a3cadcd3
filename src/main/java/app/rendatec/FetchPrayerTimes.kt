/*
 * Chooses the prayer-time source by method: KHEU_METHOD uses method 11 with school 0, any other
 * non-JAKIM method passes through with the caller's school, and JAKIM uses a zone lookup.
 */
package app.rendatec

suspend fun fetchPrayerTimes(
    effectiveMethod: Int, resolvedCity: String, resolvedAdminArea: String,
    repository: PrayerTimesRepository, lat: Double, lng: Double, school: Int
): PrayerTimes? {
    return when {
        effectiveMethod == KHEU_METHOD -> repository.getPrayerTimes(lat, lng, 11, 0)
        effectiveMethod != JAKIM_METHOD -> repository.getPrayerTimes(lat, lng, effectiveMethod, school)
        else -> {
            val jakim = repository.getJakimPrayerTimes(getMalaysianZone(resolvedCity, resolvedAdminArea))
            // When the zone lookup returns null, it falls back to method 3 with school 0.
            jakim ?: repository.getPrayerTimes(lat, lng, 3, 0)
        }
    }
}
