/*
 * Handles a click on a restaurant in the map search dropdown. It logs the view with a
 * "map_search_dropdown" source, starts a camera move to the restaurant, clears the search text,
 * and then passes the restaurant to the caller's click handler.
 */
package app.rendatec

import android.content.Context
import androidx.compose.runtime.MutableState
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MapSearchRestaurantClick(
    private val context: Context,
    private val restaurant: Restaurant,
    private val coroutineScope: CoroutineScope,
    private val onRestaurantClick: (Restaurant) -> Unit,
    private val cameraPositionState: CameraPositionState,
    private val mapSearchQuery: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        FirebaseAnalyticsHelper.logRestaurantViewed(
            context, restaurant.name, restaurant.id.toString(), "map_search_dropdown"
        )
        // The camera move is launched, not awaited, so the query reset and the callback below run
        // without waiting for the zoom-16 animation to finish.
        coroutineScope.launch {
            cameraPositionState.animate(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(restaurant.lat!!, restaurant.lng!!), 16f
                )
            )
        }
        mapSearchQuery.value = ""
        onRestaurantClick(restaurant)
    }
}
