/*
 * Reads the fused provider's last known location and, if there is one, stores it, closes the
 * search dialog and clears the typed input and any error. It then passes the coordinates to
 * loadPrayerTimes with the currently selected method. A null location or any other failure sets a
 * localized locationError. A SecurityException instead clears the error and raises
 * showLocationGoToSettings. Most parameters go straight through to loadPrayerTimes.
 */
package app.rendatec

import android.content.Context
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

/**
 * Obtain current device location and refresh prayer times. Sets a location error on failure.
 */
internal suspend fun updateCurrentLocation(
    context: Context,
    usedLatitude: androidx.compose.runtime.MutableState<Double?>,
    usedLongitude: androidx.compose.runtime.MutableState<Double?>,
    showSearchDialog: androidx.compose.runtime.MutableState<Boolean>,
    locationInput: androidx.compose.runtime.MutableState<String>,
    locationError: androidx.compose.runtime.MutableState<String?>,
    selectedMethod: androidx.compose.runtime.MutableIntState,
    coroutineScope: CoroutineScope,
    repository: PrayerTimesRepository,
    isLoading: androidx.compose.runtime.MutableState<Boolean>,
    errorMessage: androidx.compose.runtime.MutableState<String?>,
    countryCode: androidx.compose.runtime.MutableState<String>,
    cityName: androidx.compose.runtime.MutableState<String>,
    adminArea: androidx.compose.runtime.MutableState<String>,
    countryName: androidx.compose.runtime.MutableState<String>,
    methodExplicitlySet: androidx.compose.runtime.MutableState<Boolean>,
    prefs: android.content.SharedPreferences,
    prayerTimes: androidx.compose.runtime.MutableState<PrayerTimes?>,
    currentPrayer: androidx.compose.runtime.MutableState<String>,
    nextPrayer: androidx.compose.runtime.MutableState<String>,
    showLocationGoToSettings: androidx.compose.runtime.MutableState<Boolean>
) {
    try {
        val client = LocationServices.getFusedLocationProviderClient(context)
        // Waits at most 5 seconds on an IO thread (Tasks.await throws on the main thread). A
        // timeout throws and is caught by the generic handler below.
        @Suppress("MissingPermission")
        val loc = withContext(Dispatchers.IO) { Tasks.await(client.lastLocation, 5, TimeUnit.SECONDS) }
        // lastLocation gives only a cached fix, which can be null, and no fresh fix is requested.
        // A null result goes to the error branch and leaves the stored coordinates and dialog
        // untouched.
        if (loc != null) {
            usedLatitude.value = loc.latitude
            usedLongitude.value = loc.longitude
            // The dialog, typed query and stale error are cleared before loading, so the device
            // position takes the place of any searched one.
            showSearchDialog.value = false
            locationInput.value = ""
            locationError.value = null
            // The coordinates are also passed explicitly as lat/lon, and methodId is the selected
            // method's value at this moment.
            loadPrayerTimes(
                coroutineScope = coroutineScope,
                repository = repository,
                context = context,
                isLoading = isLoading,
                errorMessage = errorMessage,
                countryCode = countryCode,
                cityName = cityName,
                adminArea = adminArea,
                countryName = countryName,
                methodExplicitlySet = methodExplicitlySet,
                selectedMethod = selectedMethod,
                prefs = prefs,
                prayerTimes = prayerTimes,
                currentPrayer = currentPrayer,
                nextPrayer = nextPrayer,
                lat = loc.latitude,
                lon = loc.longitude,
                methodId = selectedMethod.intValue
            )
        } else {
            locationError.value = context.getString(R.string.prayer_error_could_not_get_location)
        }
    } catch (e: SecurityException) {
        // A permission failure shows no inline text. The search dialog is closed and the
        // go-to-settings flag is raised instead.
        locationError.value = null
        showLocationGoToSettings.value = true
        showSearchDialog.value = false
    } catch (_: Exception) {
        // Any other exception, including the 5-second timeout, gets the generic unavailable
        // message, and usedLatitude and usedLongitude keep their earlier values.
        locationError.value = context.getString(R.string.prayer_error_location_unavailable)
    }
}
