/*
 * Animates the map camera to the user's latitude and longitude at a fixed zoom of 15, whatever the
 * current zoom is.
 */
package app.rendatec

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import kotlinx.coroutines.CoroutineScope

internal class ZoomToUserLocationEffect(
    private val cameraPositionState: CameraPositionState,
    private val loc: UserLocation,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        cameraPositionState.animate(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    loc.latitude, loc.longitude
                ), 15f
            )
        )
    }
}
