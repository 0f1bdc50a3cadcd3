package app.rendatec

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.compose.CameraPositionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Cancels any running fetch and loads restaurants for the current map view (or the current search) into loadedMap.
private fun triggerFetch(
    scope: CoroutineScope,
    jobState: MutableState<Job?>,
    cameraPositionState: CameraPositionState,
    repository: RestaurantRepository,
    loadedMap: SnapshotStateMap<Long, Restaurant>,
    isLoadingState: MutableState<Boolean>,
    capReachedState: MutableState<Boolean>,
    mapSearchQueryState: MutableState<String>,
) {
    // Cancelling the previous fetch keeps an older viewport's results from arriving late and
    // overwriting the current ones.
    currentJob(jobState)?.cancel()
    setJob(jobState, scope.launch {
        // The projection may not be ready yet; retry a few times before giving up on the bounds.
        var bounds = null as LatLngBounds?
        var attempts = 0
        // Polls at most 8 times, 300 ms apart (about 2.4 s). Bounds can still be null after that.
        while (bounds == null && attempts < 8) {
            bounds = cameraPositionState.projection?.visibleRegion?.latLngBounds
            if (bounds == null) { delay(300); attempts++ }
        }
        setLoading(isLoadingState, true)
        setCapReached(capReachedState, false)
        val list = if (searchQuery(mapSearchQueryState).isNotBlank()) {
            // When searching: fetch all matching results worldwide, ignoring the current
            // viewport entirely. Sorted by distance from camera center.
            val cc = cameraPositionState.position.target
            val SEARCH_CAP = 150
            val found = mutableMapOf<Long, Restaurant>()
            var offset = 0
            // Pages of 1000 are keyed by id, so repeats across pages collapse. The size check runs
            // before each page, so the total can pass 2000 by up to one page.
            while (found.size < 2000) {
                val page = repository.getRestaurantsInBounds(
                    -90.0, 90.0,
                    -180.0, 180.0,
                    offset, searchQuery(mapSearchQueryState)
                )
                page.forEach { found[it.id] = it }
                // A short page is taken as the last one.
                if (page.size < 1000) break
                offset += 1000
            }
            found.values
                .filter { it.lat != null && it.lng != null }
                .sortedBy { restaurant ->
                    val dLat = restaurant.lat!! - cc.latitude
                    val dLng = restaurant.lng!! - cc.longitude
                    // Squared degree distance gives the same ordering as the distance itself, e.g.
                    // dLat 3 and dLng 4 give 25.
                    dLat * dLat + dLng * dLng
                }
                .take(SEARCH_CAP)
        } else {
            // Normal browsing: fetch restaurants in the visible area around the camera center
            val cap = 150
            val cc = cameraPositionState.position.target
            // With no bounds the result is empty, which still clears loadedMap below.
            if (bounds == null) emptyList()
            else repository.getRestaurantsNearCenter(
                cc.latitude, cc.longitude,
                bounds.southwest.latitude, bounds.northeast.latitude,
                bounds.southwest.longitude, bounds.northeast.longitude,
                cap
            )
        }
        // Clearing only after the fetch keeps the old markers on screen while loading.
        loadedMap.clear()
        list.forEach { loadedMap[it.id] = it }
        // Both branches cap at 150, so exactly 150 results counts as capped.
        setCapReached(capReachedState, list.size >= 150)
        setLoading(isLoadingState, false)
    })
}

/**
 * Falls back to all items while the projection is unavailable.
 */
private fun visibleItems(
    cameraPositionState: CameraPositionState,
    itemsState: State<List<RestaurantClusterItem>>,
): List<RestaurantClusterItem> {
    // 🌟 1. Get the exact geographical edges of the screen we currently see
    val bounds = cameraPositionState.projection?.visibleRegion?.latLngBounds
        ?: return restaurantItems(itemsState)
    
    // 🌟 2. Filter out any restaurants OUTSIDE this specific box
    return restaurantItems(itemsState).filter { item ->
        val lat = item.position.latitude
        val lng = item.position.longitude
        
        // Points on the edge of the visible box count as visible.
        lat >= bounds.southwest.latitude && 
        lat <= bounds.northeast.latitude && 
        lng >= bounds.southwest.longitude && 
        lng <= bounds.northeast.longitude
    }
}

/**
 * Coordinates rounded to 4 decimals share a key, e.g. 51.50741 and 51.50739 both give "51.5074".
 */
private fun groupByCoordinates(itemsState: State<List<RestaurantClusterItem>>): Map<String, List<RestaurantClusterItem>> {
    return restaurantItems(itemsState).groupBy { item ->
        "%.4f_%.4f".format(item.position.latitude, item.position.longitude)
    }
}

private fun dismissSheet(sheetState: MutableState<Boolean>) {
    setSheetVisible(sheetState, false)
}

private fun dismissSheetAndReloadFavourites(viewModel: RestaurantViewModel, sheetState: MutableState<Boolean>) {
    setSheetVisible(sheetState, false)
    viewModel.loadFavourites()
}

private fun onAvatarSelected(viewModel: RestaurantViewModel, avatarDialogState: MutableState<Boolean>, url: String) {
    setAvatarDialogVisible(avatarDialogState, false)
    viewModel.updateAvatarUrl(url)
}

private fun dismissMenu(menuState: MutableState<Boolean>) {
    setMenuVisible(menuState, false)
}

@Composable
private fun SignOutConfirmButton(viewModel: RestaurantViewModel, menuState: MutableState<Boolean>) {
    Button(
        onClick = {
            viewModel.signOut()
            setMenuVisible(menuState, false)
        },
        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
    ) {
        Text("Sign out")
    }
}
