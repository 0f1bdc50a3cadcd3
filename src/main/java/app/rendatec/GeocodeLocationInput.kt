package app.rendatec

import android.content.Context
import android.location.Geocoder
import java.util.Locale

/**
 * Forward-geocode the typed location. Returns latitude/longitude, or null if nothing was found.
 */
internal suspend fun geocodeLocationInput(context: Context, locationInput: androidx.compose.runtime.MutableState<String>): Pair<Double, Double>? {
  // Any geocoder failure, including a thrown I/O error, is reported as null, the same as no match.
  return try {
    val geocoder = Geocoder(context, Locale.getDefault())
    val list = geocoder.getFromLocationName(locationInput.value.trim(), 1)
    // Only the first match is requested and used.
    if (!list.isNullOrEmpty()) list[0].latitude to list[0].longitude else null
  } catch (_: Exception) { null }
}
