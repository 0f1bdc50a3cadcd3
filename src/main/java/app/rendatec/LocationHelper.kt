/*
 * Turns the fused location provider's callback-based current-location request into one suspending
 * call that yields a UserLocation or null. The task's success and failure listeners each resume
 * the same continuation exactly once, and a cancellation token links the request to the
 * coroutine's lifetime.
 */
package app.rendatec

import android.content.Context
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.CancellationTokenSource
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** A position fix of the user. */
data class UserLocation(val latitude: Double, val longitude: Double) {
    val latLng: LatLng get() = LatLng(latitude, longitude)
}

class LocationHelper(context: Context) {

    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    /** One-shot location fix; null when unavailable or the request fails. */
    suspend fun getCurrentLocation(): UserLocation? {
        return suspendCancellableCoroutine { continuation ->
            val cts = CancellationTokenSource()
            fusedLocationClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, cts.token)
                .addOnSuccessListener { location: Location? ->
                    if (location != null) {
                        continuation.resume(
                            UserLocation(
                                latitude  = location.latitude,
                                longitude = location.longitude,
                            )
                        )
                    } else {
                        // A successful task may still deliver a null Location; it maps to null
                        // just like a failure does.
                        continuation.resume(null)
                    }
                }
                .addOnFailureListener {
                    // The error is dropped, so callers cannot tell a failed request from a missing
                    // fix.
                    continuation.resume(null)
                }
            // Cancelling the coroutine cancels the token, which aborts the pending platform
            // request.
            continuation.invokeOnCancellation { cts.cancel() }
        }
    }
}
