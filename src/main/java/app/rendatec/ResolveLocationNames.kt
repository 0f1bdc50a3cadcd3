/*
 * Reverse-geocodes one coordinate pair and writes the first match's place names into the caller's
 * Compose states. It also copies the country code into resolvedCode. When there is no match, every
 * passed value keeps its earlier content.
 */
package app.rendatec

import android.content.Context
import android.location.Geocoder
import kotlin.jvm.internal.Ref
import java.util.Locale

/**
 * Reverse-geocode coordinates to city/country. Sets cityName, adminArea, countryName, countryCode.
 */
internal suspend fun resolveLocationNames(
    context: Context,
    lat: Double,
    lon: Double,
    resolvedCode: Ref.ObjectRef<String>,
    cityName: androidx.compose.runtime.MutableState<String>,
    adminArea: androidx.compose.runtime.MutableState<String>,
    countryName: androidx.compose.runtime.MutableState<String>,
    countryCode: androidx.compose.runtime.MutableState<String>
) {
    try {
        val geocoder = Geocoder(context, Locale.getDefault())
        // This blocking overload is deprecated since API 33 and runs on the calling thread.
        @Suppress("DEPRECATION")
        val results = geocoder.getFromLocation(lat, lon, 1)
        if (!results.isNullOrEmpty()) {
            val addr = results[0]
            // The city name falls back from locality to sub-admin area to admin area, so an
            // address that has only a province still gets a name. It is empty when all three are
            // null.
            cityName.value = addr.locality ?: addr.subAdminArea ?: addr.adminArea ?: ""
            adminArea.value = addr.adminArea ?: ""
            countryName.value = addr.countryName ?: ""
            countryCode.value = addr.countryCode ?: ""
            // resolvedCode gets the code just written, so it is empty when the address has none.
            resolvedCode.element = countryCode.value
        }
    } catch (_: Exception) {
        // On failure only the city and country names are cleared, while adminArea, countryCode and
        // resolvedCode keep their previous values.
        cityName.value = ""
        countryName.value = ""
    }
}
