package app.rendatec

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.rendatec.ui.theme.themeMuted
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun drawLocationRings(
    outerAlpha: State<Float>,
    outerRadius: State<Float>,
    innerAlpha: State<Float>,
    innerRadius: State<Float>,
    canvas: DrawScope,
) {
    val cx = canvas.size.width / 2f
    val cy = canvas.size.height / 2f
    val center = Offset(cx, cy)
    // The rings scale with the smaller side: on a 200×300 canvas maxR is 100, so the outer ring
    // spans 100 × outerRadius, the inner ring 75 × innerRadius, and the fixed aqua ring 70.
    val maxR = canvas.size.minDimension / 2f
    canvas.drawCircle(
        color = Color(0xFF2196F3).copy(alpha = outerAlpha.value * 0.5f),
        radius = maxR * outerRadius.value,
        center = center,
    )
    canvas.drawCircle(
        color = Color(0xFF2196F3).copy(alpha = innerAlpha.value * 0.35f),
        radius = maxR * innerRadius.value * 0.75f,
        center = center,
    )
    canvas.drawCircle(
        color = brandBrightAqua.copy(alpha = 0.15f),
        radius = maxR * 0.7f,
        center = center,
    )
    // Later circles paint over earlier ones, so the white 5px dot must come after the 12px blue
    // one to show as its centre.
    canvas.drawCircle(color = Color(0xFF2196F3), radius = 12f, center = center)
    canvas.drawCircle(color = Color.White, radius = 5f, center = center)
}

@Composable
fun ColumnScope.RestaurantCountLabel(visibleItems: State<List<RestaurantClusterItem>>) {
    Text(
        text = stringResource(R.string.map_restaurants_in_view, visibleItems.value.size),
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp),
        fontSize = 11.sp,
        color = themeMuted,
    )
}

fun launchCenterOnUser(
    scope: CoroutineScope,
    userLocation: State<UserLocation?>,
    cameraState: CameraPositionState,
) {
    // Does nothing while the user location is unknown.
    val location = userLocation.value ?: return
    scope.launch { cameraState.animate(CameraUpdateFactory.newLatLng(location.latLng)) }
}

fun openList(isListVisible: MutableState<Boolean>) {
    isListVisible.value = true
}

fun onFiltersApplied(
    filters: MutableState<RestaurantFilters>,
    newFilters: RestaurantFilters,
) {
    // This is logged on every apply, even when newFilters equal the current filters.
    FirebaseAnalyticsHelper.logRestaurantFilterApplied(
        newFilters.cuisine,
        newFilters.country,
        newFilters.verificationTier,
    )
    filters.value = newFilters
}

fun closeFilterSheet(isFilterSheetVisible: MutableState<Boolean>) {
    isFilterSheetVisible.value = false
}

// Cancels the running search, if any, before starting a new one.
fun launchSearch(
    searchJob: MutableState<Job?>,
    scope: CoroutineScope,
    repository: RestaurantRepository,
    cuisines: MutableState<List<String>>,
    countries: MutableState<List<String>>,
    verificationTiers: MutableState<List<String>>,
    chips: MutableState<List<String>>,
    query: String,
    country: String,
    location: String,
) {
    // Cancel the previous job before its reference is overwritten. Otherwise it keeps running with
    // nothing left to cancel it.
    searchJob.value?.cancel()
    searchJob.value =
        scope.launch {
            searchRestaurants(
                repository = repository,
                query = query,
                country = country,
                location = location,
                cuisines = cuisines,
                countries = countries,
                verificationTiers = verificationTiers,
                chips = chips,
            )
        }
}

fun onDismissSheet(isListVisible: MutableState<Boolean>) {
    isListVisible.value = false
}

fun onDismissList(isListVisible: MutableState<Boolean>) {
    isListVisible.value = false
}

fun centerCamera(
    lng: LatLng,
    cameraState: CameraPositionState,
) {
    // This jumps without animation, unlike launchCenterOnUser, and always resets the zoom to 13.
    cameraState.position = CameraPosition.fromLatLngZoom(lng, 13f)
}

// Keeps restaurants matching every set filter and turns those with coordinates into cluster items.
fun Collection<Restaurant>.filterToClusterItems(
    filters: MutableState<RestaurantFilters>,
): List<RestaurantClusterItem> =
    this
        .filter { r ->
            val cuisine = filters.value.cuisine
            // Cuisine matches as a substring, while country and tier must equal the filter
            // ignoring case. A null filter passes everything, and a restaurant with a null field
            // fails any filter set for it.
            val country = filters.value.country
            val verificationTier = filters.value.verificationTier
            (cuisine == null || r.cuisine?.contains(cuisine, ignoreCase = true) == true) &&
                (country == null || r.country?.equals(country, ignoreCase = true) == true) &&
                (verificationTier == null || r.verificationTier?.equals(verificationTier, ignoreCase = true) == true)
        }
        .mapNotNull { r ->
            RestaurantClusterItem(
                r,
                LatLng(r.lat ?: return@mapNotNull null, r.lng ?: return@mapNotNull null),
                r.name,
                r.cuisine.orEmpty(),
            )
        }
