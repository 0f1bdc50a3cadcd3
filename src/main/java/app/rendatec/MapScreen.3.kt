package app.rendatec

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.MapEffect
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerComposable
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.clustering.Clustering
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch

/** Lazy list items for the restaurants. */
fun LazyListScope.restaurantItems(
    items: List<RestaurantClusterItem>,
    context: Context,
    scope: CoroutineScope,
    cameraPositionState: CameraPositionState,
    onRestaurantClick: (Restaurant) -> Unit,
    markerBitmaps: MutableState<Map<String, Bitmap>>,
    viewModel: RestaurantViewModel
) {
    items(items) { item ->
        val restaurant = item.restaurant
        val isSaved = viewModel.isSaved(restaurant.id)
        val context = context
        RestaurantCard(
            restaurant = restaurant,
            onClick = {
                // Track restaurant view in Firebase Analytics
                FirebaseAnalyticsHelper.logRestaurantViewed(
                    context = context,
                    restaurantName = restaurant.name,
                    restaurantId = restaurant.id.toString(),
                    source = "map_screen_list"
                )
                onRestaurantClick(restaurant)
            },
            onShare = {
                // Track restaurant viewed (shared)
                FirebaseAnalyticsHelper.logRestaurantViewed(
                    context = context,
                    restaurantName = restaurant.name,
                    restaurantId = restaurant.id.toString(),
                    source = "map_screen_share"
                )
                // Track restaurant shared
                FirebaseAnalyticsHelper.logRestaurantShared(
                    context = context,
                    restaurantName = restaurant.name,
                    restaurantId = restaurant.id.toString(),
                    shareMethod = "share"
                )
                ShareUtils.shareRestaurant(context, restaurant)
            },
            onSave = {
                // Track restaurant viewed (saved)
                FirebaseAnalyticsHelper.logRestaurantViewed(
                    context = context,
                    restaurantName = restaurant.name,
                    restaurantId = restaurant.id.toString(),
                    source = "map_screen_save"
                )
                viewModel.toggleSaved(restaurant)
            },
            onDonate = { openUrl(context, "https://donate.example/") },
            isSaved = isSaved,
            categoryBitmap = markerBitmaps.value["CATEGORY_${restaurant.category}"],
            userLocation = null
        )
    }
}

@Composable
fun mapContent(
    zoom: Float,
    scope: CoroutineScope,
    cameraPositionState: CameraPositionState,
    context: Context,
    onRestaurantClick: (Restaurant) -> Unit,
    markerBitmaps: MutableState<Map<String, Bitmap>>,
    markerDescriptors: MutableState<Map<String, BitmapDescriptor>>,
    startupPinDescriptor: MutableState<BitmapDescriptor?>,
    clusters: State<Map<String, List<RestaurantClusterItem>>>,
    onClusterStackClick: (List<RestaurantClusterItem>) -> Unit,
    clusterItems: State<List<RestaurantClusterItem>>,
    userLocation: State<UserLocation?>,
    locationIndicatorAlpha: State<Float>,
    anim1: State<Float>,
    anim2: State<Float>,
    anim3: State<Float>
) {
    // Register MapEffect for bitmap markers
    val clusterBitmaps = mapScreenBitmaps(markerBitmaps)
    // Kept with no keys, so the lambda is built once. The three values it reads are taken when the
    // effect starts, and the dispose log repeats those same values rather than the current ones.
    val mapEffect = remember<suspend CoroutineScope.(GoogleMap) -> Unit> {
        { _: GoogleMap ->
            // Capture current state values for logging on setup and dispose
            val currentStartupPin = startupPinDescriptor.value
            val currentDescriptors = markerDescriptors.value
            val currentBitmaps = markerBitmaps.value
            
            android.util.Log.d("MapScreen", "MapEffect setup: startupPin=${currentStartupPin != null}, descriptors size=${currentDescriptors.size}, bitmaps size=${currentBitmaps.size}")
            
            // Log on dispose
            try {
                // Suspends until the effect is cancelled, which happens when the effect's key
                // changes or it leaves composition. The finally block then logs the dispose line.
                awaitCancellation()
            } finally {
                android.util.Log.d("MapScreen", "MapEffect dispose: startupPin=${currentStartupPin != null}, descriptors size=${currentDescriptors.size}, bitmaps size=${currentBitmaps.size}")
            }
        }
    }
    // Keyed on clusterBitmaps, so a changed value cancels the running effect, which logs a dispose
    // line, and starts it again with fresh values.
    MapEffect(clusterBitmaps, mapEffect)
    
    // Render markers based on zoom level
    val pin = mapScreenMarkerIcon(startupPinDescriptor)
    when {
        // All three conditions must hold. At zoom 14 or more with no descriptors or no pin,
        // neither branch matches and no restaurant markers are drawn.
        zoom >= 14f && mapScreenDescriptors(markerDescriptors).isNotEmpty() && pin != null -> {
            for ((key, items) in mapScreenClusters(clusters)) {
                // A group with one item gets a plain marker. Larger groups collapse into one
                // stacked marker showing the count.
                if (items.size == 1) {
                    val item = items[0]
                    val certBody = item.restaurant.certBody?.uppercase()?.trim()
                    // The cert body is upper-cased and trimmed, so " abc " looks up "ABC". A
                    // non-empty body with no descriptor falls back to the startup pin. A null or
                    // blank body gives a null icon, which shows the map's default marker.
                    val markerDescriptor = if (!certBody.isNullOrEmpty()) {
                        mapScreenDescriptors(markerDescriptors)[certBody] ?: pin
                    } else {
                        null
                    }

                    // Keyed on item, so each marker's handler reports and opens its own
                    // restaurant.
                    val onMarkerClick = remember(context, item, onRestaurantClick) {
                        { _: Marker ->
                            FirebaseAnalyticsHelper.logRestaurantViewed(
                                context = context,
                                restaurantName = item.restaurant.name,
                                restaurantId = item.restaurant.id.toString(),
                                source = "map_marker"
                            )
                            onRestaurantClick(item.restaurant)
                            // Returning true consumes the click, so the map's own marker-click
                            // handling does not run as well.
                            true
                        }
                    }

                    Marker(
                        state = MarkerState(position = item.position),
                        icon = markerDescriptor,
                        onClick = onMarkerClick
                    )
                } else {
                    val onStackClick = remember(onClusterStackClick, items) {
                        { _: Marker ->
                            onClusterStackClick(items)
                            // Returning true consumes the click, so only the stack handler reacts.
                            true
                        }
                    }
                    // The stack is placed at the first item's position and centred on it by the
                    // 0.5/0.5 anchor.
                    MarkerComposable(
                        state = MarkerState(position = items[0].position),
                        anchor = Offset(0.5f, 0.5f),
                        onClick = onStackClick
                    ) {
                        StackedMarker(count = items.size)
                    }
                }
            }
        }
        zoom < 14f -> {
            val items = mapScreenItems(clusterItems)
            // zoom is a key, so clusterZoom always receives the zoom level current at the time of
            // the click, not a stale one.
            val onClusterClick = remember(scope, cameraPositionState, zoom) {
                { cluster: Cluster<RestaurantClusterItem> ->
                    scope.launch {
                        clusterZoom(cameraPositionState, cluster, zoom)
                    }
                    // Returning false leaves the clustering library's default click handling in
                    // place after the zoom is launched.
                    false
                }
            }
            val onClusterItemClick = remember(context, onRestaurantClick) {
                { item: RestaurantClusterItem ->
                    FirebaseAnalyticsHelper.logRestaurantViewed(
                        context = context,
                        restaurantName = item.restaurant.name,
                        restaurantId = item.restaurant.id.toString(),
                        source = "map_marker"
                    )
                    onRestaurantClick(item.restaurant)
                    // Returning false leaves the library's default item-click handling in place
                    // after the callback.
                    false
                }
            }
            Clustering(
                items = items,
                onClusterClick = onClusterClick,
                onClusterItemClick = onClusterItemClick,
                clusterContent = { cluster ->
                    val count = cluster.size
                    val items = cluster.items
                    val majorityCertBody = majorityByCertBody(items.map { it.restaurant.certBody })
                    CertBodyClusterIcon(count, majorityCertBody, mapScreenBitmaps(markerBitmaps))
                },
                clusterItemContent = { item ->
                    // Icon for a single unclustered restaurant
                    clusterItemIcon(markerBitmaps, item)
                }
            )
        }
        // else: at zoom >= 14 but icon or descriptors not ready yet - render nothing (will render once ready)
    }

    // Live user location indicator, drawn above all other markers
    val userPos = mapScreenUserLocation(userLocation)
    if (userPos != null) {
        val markerPos = LatLng(userPos.latitude, userPos.longitude)
        // The zIndex of 100 keeps the location dot above restaurant and cluster markers. The
        // centred anchor puts the dot's middle on the reported coordinate.
        MarkerComposable(
            state = MarkerState(position = markerPos),
            anchor = Offset(0.5f, 0.5f),
            zIndex = 100f // High priority, always on top
        ) {
            userLocationMarkerContent(locationIndicatorAlpha, anim1, anim2, anim3)
        }
    }
}
