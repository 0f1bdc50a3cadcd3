/*
 * Animates the camera to the given cluster's position, zooming in relative to the zoom level
 * captured when this effect was created.
 */
package app.rendatec

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.compose.CameraPositionState
import kotlinx.coroutines.CoroutineScope

internal class ZoomToClusterEffect(
    private val cameraPositionState: CameraPositionState,
    private val cluster: Cluster<RestaurantClusterItem>,
    private val currentZoom: Float,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val target = cluster.position
        // The target zoom is currentZoom plus 2.5; for example, a captured zoom of 12 animates to
        // 14.5.
        cameraPositionState.animate(
            CameraUpdateFactory.newLatLngZoom(
                target, currentZoom + 2.5f
            )
        )
    }
}
