package app.rendatec

import kotlin.jvm.internal.Ref

suspend fun fetchPrayerTimes(
    effectiveMethod: Int, resolvedCity: Ref.ObjectRef<String>, resolvedAdminArea: Ref.ObjectRef<String>,
    repository: PrayerTimesRepository, lat: Double, lng: Double, school: Int
): PrayerTimes? {
    // -2 forces method 11 with school 0. -1 tries the Malaysian zone lookup and falls back to
    // method 3 with school 0 when it returns null.
    return when {
        effectiveMethod == -2 -> repository.getPrayerTimes(lat, lng, 11, 0)
        effectiveMethod != -1 -> repository.getPrayerTimes(lat, lng, effectiveMethod, school)
        else -> {
            val jakim = repository.getJakimPrayerTimes(getMalaysianZone(resolvedCity.element, resolvedAdminArea.element))
            jakim ?: repository.getPrayerTimes(lat, lng, 3, 0)
        }
    }
}
