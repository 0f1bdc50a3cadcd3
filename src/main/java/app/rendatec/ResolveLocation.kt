/*
 * Reverse-geocodes a coordinate to at most one address and writes its city, admin area and country
 * code both into the Ref holders and into Compose state; the country name goes only to state. If
 * the lookup returns nothing or throws, nothing is written and earlier values stay.
 */
package app.rendatec

import android.content.Context
import android.location.Geocoder
import androidx.compose.runtime.MutableState
import java.util.Locale
import kotlin.jvm.internal.Ref

fun resolveLocation(
    context: Context, lat: Double, lng: Double,
    resolvedCity: Ref.ObjectRef<String>, resolvedAdminArea: Ref.ObjectRef<String>,
    resolvedCode: Ref.ObjectRef<String>,
    locationCity: MutableState<String>, locationCountry: MutableState<String>,
    locationCountryCode: MutableState<String>, locationAdminArea: MutableState<String>
) {
    try {
        val addresses = Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1)
        if (!addresses.isNullOrEmpty()) {
            // The city falls back from locality to subAdminArea to adminArea, and ends empty if
            // all three are null.
            resolvedCity.element = addresses[0].locality ?: addresses[0].subAdminArea ?: addresses[0].adminArea ?: ""
            resolvedAdminArea.element = addresses[0].adminArea ?: ""
            resolvedCode.element = addresses[0].countryCode ?: ""
            locationCity.value = resolvedCity.element
            locationCountry.value = addresses[0].countryName ?: ""
            locationCountryCode.value = resolvedCode.element
            locationAdminArea.value = resolvedAdminArea.element
        }
    } catch (_: Exception) {}
}
