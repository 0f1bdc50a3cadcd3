package app.rendatec

import android.graphics.Bitmap
import androidx.compose.animation.core.EaseOutQuad
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.Circle
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.rememberCameraPositionState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Upper bound on restaurants requested per fetch. A result of exactly this size sets capReached,
 * because more may exist in the region than were returned.
 */
private const val VIEWPORT_CAP = 150
/**
 * Zoom used when jumping to a restaurant or to the user, and the zoom from which marker titles are
 * set.
 */
private const val ZOOM_INDIVIDUAL = 14f
private val BAR_HEIGHT: Dp = 40.dp

@Composable
fun MapScreen(
    viewModel: RestaurantViewModel,
    selectedTab: Int = 1,
    onTabChange: (Int) -> Unit = {},
    onRestaurantClick: (Restaurant) -> Unit = {},
    onStackGroupSelected: (List<RestaurantClusterItem>) -> Unit = {},
) {
    val context = LocalContext.current
    val userLocation by viewModel.userLocation.collectAsState()
    val isLoggedIn by viewModel.isLoggedIn.collectAsState()
    val avatarUrl by viewModel.avatarUrl.collectAsState()
    val repository = remember { RestaurantRepository() }
    val coroutineScope = rememberCoroutineScope()
    var showAuth by remember { mutableStateOf(false) }
    var showSignOutDialog by remember { mutableStateOf(false) }
    var showProfile by remember { mutableStateOf(false) }
    var rawBitmaps by remember { mutableStateOf<Map<String, Bitmap>>(emptyMap()) }
    var markerIcons by remember { mutableStateOf<Map<String, BitmapDescriptor>>(emptyMap()) }
    var selectedRestaurantId by remember { mutableStateOf<Long?>(null) }
    // Bitmaps are loaded once here but turned into BitmapDescriptors inside the GoogleMap content.
    // Until then markerIcons is empty and markers get a null icon, which gives the default marker.
    LaunchedEffect(Unit) { rawBitmaps = loadRawBitmaps(context) }
    val loadedMap = remember { mutableStateMapOf<Long, Restaurant>() }
    var isLoading by remember { mutableStateOf(false) }
    var capReached by remember { mutableStateOf(false) }
    var fetchJob by remember { mutableStateOf<Job?>(null) }
    var filters by remember { mutableStateOf(RestaurantFilters()) }
    var showFilters by remember { mutableStateOf(false) }
    var showAddRestaurant by remember { mutableStateOf(false) }
    var mapSearchQuery by remember { mutableStateOf("") }
    val hasActiveFilters = filters.cuisine != null || filters.country != null || filters.verificationTier != null
    var allCuisines by remember { mutableStateOf<List<String>>(emptyList()) }
    var allCountries by remember { mutableStateOf<List<String>>(emptyList()) }
    var cascadingCuisines by remember { mutableStateOf<List<String>>(emptyList()) }
    var cascadingCountries by remember { mutableStateOf<List<String>>(emptyList()) }
    var cascadeJob by remember { mutableStateOf<Job?>(null) }
    // Runs once. The cascading lists start as the full lists so the drawer offers every option
    // before anything is picked.
    LaunchedEffect(Unit) {
        allCountries = repository.getDistinctCountries()
        allCuisines = repository.getDistinctCuisines()
        cascadingCuisines = allCuisines
        cascadingCountries = allCountries
    }
    // Fallback centre when no user location is known.
    val defaultCamera = remember(userLocation) {
        userLocation?.let { LatLng(it.latitude, it.longitude) } ?: LatLng(3.1478, 101.6953)
    }
    // The initializer runs only when the state is first created, so a user location that arrives
    // later does not move the camera. Only the my-location button does.
    val cameraPositionState = rememberCameraPositionState {
        position = CameraPosition.fromLatLngZoom(defaultCamera, 12f)
    }
    val transition = rememberInfiniteTransition(label = "pulse")

    // Pulse ring 1 — immediate
    val p1r by transition.animateFloat(0f, 1f, infiniteRepeatable(tween(1600, easing = EaseOutQuad)), label = "p1")
    val p1o by transition.animateFloat(0.55f, 0f, infiniteRepeatable(tween(1600, easing = EaseOutQuad)), label = "a1")
    // Pulse ring 2 — 600 ms later
    val p2r by transition.animateFloat(0f, 1f, infiniteRepeatable(tween(1600, delayMillis = 600, easing = EaseOutQuad)), label = "p2")
    // The delay is part of the repeated spec, so this ring's cycle is 600 + 1600 = 2200 ms while
    // ring 1's is 1600 ms.
    val p2o by transition.animateFloat(0.35f, 0f, infiniteRepeatable(tween(1600, delayMillis = 600, easing = EaseOutQuad)), label = "a2")

    // Rebuilt when filters change. Because loadedMap is a snapshot map, it also recomputes
    // whenever a fetch replaces its entries.
    val clusterItems by remember(filters) {
        derivedStateOf { allItemsWithCoordinates(loadedMap).filter { matchesActiveRestaurantFilters(it, filters) } }
    }
    // Restaurants sharing one position are shown as a single stacked pin.
    val stackGroups by remember { derivedStateOf { clusterItems.groupBy { it.position } } }

    // Cancels any running viewport fetch and loads the restaurants of the visible region.
    fun triggerFetch() {
        fetchJob?.cancel()
        fetchJob = coroutineScope.launch {
            // Returns before isLoading is set if the map has no projection yet, e.g. before its
            // first layout.
            val bounds = cameraPositionState.projection?.visibleRegion?.latLngBounds ?: return@launch
            isLoading = true
            try {
                val result = if (mapSearchQuery.isNotBlank()) {
                    repository.searchRestaurants(mapSearchQuery, bounds, VIEWPORT_CAP)
                } else {
                    repository.fetchRestaurantsInBounds(bounds, limit = VIEWPORT_CAP)
                }
                // A successful fetch replaces the whole map, so restaurants outside the new
                // viewport disappear. On failure the previous results stay.
                result.onSuccess { results ->
                    loadedMap.clear()
                    results.forEach { loadedMap[it.id] = it }
                    capReached = results.size >= VIEWPORT_CAP
                }
            } finally {
                isLoading = false
            }
        }
    }

    // Debounced search: waits for typing to pause before refetching.
    LaunchedEffect(mapSearchQuery) {
        delay(400)
        if (mapSearchQuery.isNotBlank()) {
            FirebaseAnalyticsHelper.logRestaurantSearch(mapSearchQuery)
        }
        triggerFetch()
    }

    // Debounced viewport fetch once the camera stops moving.
    LaunchedEffect(cameraPositionState.isMoving) {
        if (!cameraPositionState.isMoving) {
            delay(400)
            triggerFetch()
        }
    }
    val zoom = cameraPositionState.position.zoom
    // Keyed on the camera position so the count follows every pan. With no projection, every
    // loaded item counts as visible.
    val visibleItems by remember(clusterItems, cameraPositionState.position) {
        derivedStateOf {
            val bounds = cameraPositionState.projection?.visibleRegion?.latLngBounds
            if (bounds == null) clusterItems else clusterItems.filter { bounds.contains(it.position) }
        }
    }

    // Returning early drops the map from composition while the state remembered above survives.
    // The camera position and loaded restaurants are still there when the map comes back.
    if (showAuth) {
        AuthScreen({ showAuth = false }, { viewModel.login(); showAuth = false })
        return
    }

    if (showProfile) {
        ProfileScreen({ name -> viewModel.updateName(name); showProfile = false })
        return
    }

    if (showSignOutDialog) {
        AlertDialog(
            onDismissRequest = { showSignOutDialog = false },
            confirmButton = {
                TextButton(onClick = { viewModel.logout(); showSignOutDialog = false }) { Text("Sign out") }
            },
            dismissButton = {
                TextButton(onClick = { showSignOutDialog = false }) { Text("Cancel") }
            },
            title = { Text("Sign out") },
            text = { Text("Do you want to sign out?") },
        )
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize().padding(top = 0.dp)) {
            Column(modifier = Modifier.padding(horizontal = 16.dp)) {
                RendaTecHeader(isLoggedIn, avatarUrl, { if (isLoggedIn) showProfile = true else showAuth = true }, LocalOnSettingsClick.current)
                HalalTierExplanation()
                Spacer(modifier = Modifier.height(8.dp))
                Row(modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box {
                        Box(
                            modifier = Modifier
                                .size(BAR_HEIGHT)
                                .clip(RoundedCornerShape(8.dp))
                                .clickable { showFilters = true }
                        ) {
                            // An infinite end offset makes the gradient run to the bottom-right
                            // corner of the box, whatever its size.
                            Box(Modifier.matchParentSize().background(Brush.linearGradient(listOf(Color(0xFF0E7E68), BrandDeepTeal, Color(0xFF041F15)), start = Offset(0f, 0f), end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY))))
                            // Sheen runs from the top-left to the right edge at 80 px down, fading
                            // to transparent.
                            Box(Modifier.matchParentSize().background(Brush.linearGradient(listOf(Color.White.copy(alpha = 0.11f), Color.White.copy(alpha = 0.02f), Color.Transparent), start = Offset(0f, 0f), end = Offset(Float.POSITIVE_INFINITY, 80f))))
                            Box(Modifier.fillMaxWidth().height(1.dp).align(Alignment.TopCenter).background(Color.White.copy(alpha = 0.35f)))
                            Icon(Icons.Default.FilterList, contentDescription = stringResource(R.string.restaurant_filters_desc), modifier = Modifier.align(Alignment.Center).size(20.dp), tint = if (hasActiveFilters) BrandGlowAqua else Color.White.copy(alpha = 0.75f))
                        }
                        if (hasActiveFilters) {
                            Box(Modifier.size(8.dp).background(BrandGlowAqua, RoundedCornerShape(4.dp)).align(Alignment.TopEnd))
                        }
                    }
                    BasicTextField(
                        value = mapSearchQuery,
                        onValueChange = { mapSearchQuery = it },
                        modifier = Modifier
                            .weight(1f)
                            .height(BAR_HEIGHT)
                            .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.4f), RoundedCornerShape(8.dp))
                            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(8.dp)),
                        textStyle = TextStyle(color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp),
                        singleLine = true,
                        cursorBrush = SolidColor(BrandBrightAqua),
                        decorationBox = { innerTextField ->
                            Box(modifier = Modifier.padding(horizontal = 12.dp), contentAlignment = Alignment.CenterStart) {
                                // Checks empty rather than blank, so a query of only spaces hides
                                // the placeholder but triggers no search.
                                if (mapSearchQuery.isEmpty()) {
                                    Text("Search halal restaurants", fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f))
                                }
                                innerTextField()
                            }
                        },
                    )
                    // Selecting the current tab again does nothing.
                    ViewToggle(selectedTab, { tab -> if (tab != selectedTab) onTabChange(tab) })
                }
                if (mapSearchQuery.isNotBlank()) {
                    // Shows whatever the latest fetch left in loadedMap. Entries without
                    // coordinates are dropped. Unknown distances sort last via Double.MAX_VALUE.
                    val sorted = loadedMap.values
                        .filter { it.lat != null && it.lng != null }
                        .sortedBy { viewModel.getDistanceKm(it) ?: Double.MAX_VALUE }
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 280.dp)
                            .padding(top = 4.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = LocalAppColors.current.cardBg),
                        elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
                    ) {
                        // The spinner replaces the list only when there is nothing to show.
                        // Otherwise earlier results stay visible while loading.
                        if (sorted.isEmpty() && isLoading) {
                            CircularProgressIndicator(
                                modifier = Modifier.align(Alignment.CenterHorizontally).padding(12.dp).size(20.dp),
                                strokeWidth = 2.dp,
                            )
                        } else {
                            LazyColumn {
                                items(sorted) { r ->
                                    Column(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .clickable {
                                                // Clearing the query closes this list and, through
                                                // the query effect, triggers a viewport fetch 400 ms
                                                // later.
                                                mapSearchQuery = ""
                                                coroutineScope.launch {
                                                    // lat and lng are non-null here because sorted keeps
                                                    // only entries with both.
                                                    cameraPositionState.animate(
                                                        CameraUpdateFactory.newLatLngZoom(LatLng(r.lat!!, r.lng!!), ZOOM_INDIVIDUAL)
                                                    )
                                                }
                                                onRestaurantClick(r)
                                            }
                                            .padding(horizontal = 12.dp, vertical = 8.dp)
                                    ) {
                                        Text(r.name, fontSize = 14.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                        // Formats with one decimal in the default locale, e.g.
                                        // 12.36 becomes "12.4 km".
                                        viewModel.getDistanceKm(r)?.let { km ->
                                            Text("%.1f km".format(km), fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            Box(Modifier.fillMaxSize()) {
                GoogleMap(
                    modifier = Modifier.fillMaxSize(),
                    cameraPositionState = cameraPositionState,
                ) {
                    LaunchedEffect(rawBitmaps) {
                        markerIcons = rawBitmaps.mapValues { (_, bitmap) -> BitmapDescriptorFactory.fromBitmap(bitmap) }
                    }
                    userLocation?.let { loc ->
                        val center = LatLng(loc.latitude, loc.longitude)
                        // Radius is in metres. It grows from 30 m to 150 m as p1r goes 0 to 1 (90
                        // m at 0.5), while the fill fades from 0.55 alpha to 0.
                        Circle(center = center, radius = 30.0 + 120.0 * p1r, fillColor = BrandGlowAqua.copy(alpha = p1o), strokeColor = Color.Transparent, strokeWidth = 0f)
                        Circle(center = center, radius = 30.0 + 120.0 * p2r, fillColor = BrandGlowAqua.copy(alpha = p2o), strokeColor = Color.Transparent, strokeWidth = 0f)
                        Circle(center = center, radius = 12.0, fillColor = BrandDeepTeal, strokeColor = Color.White, strokeWidth = 4f)
                    }
                    // One marker per distinct position. A group of two or more uses the "stack"
                    // icon and hands the whole group to onStackGroupSelected.
                    stackGroups.values.forEach { group ->
                        val first = group.first()
                        // The selected marker is drawn at zIndex 1 so it sits above overlapping
                        // pins. Returning true consumes the click, so the map does not run its
                        // default marker handling (info window, camera move).
                        Marker(
                            state = MarkerState(position = first.position),
                            title = if (zoom >= ZOOM_INDIVIDUAL) first.restaurant.name else null,
                            icon = markerIcons[if (group.size > 1) "stack" else "pin"],
                            zIndex = if (selectedRestaurantId == first.restaurant.id) 1f else 0f,
                            onClick = {
                                selectedRestaurantId = first.restaurant.id
                                if (group.size > 1) onStackGroupSelected(group) else onRestaurantClick(first.restaurant)
                                true
                            },
                        )
                    }
                }

                if (isLoading) {
                    Card(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(top = 8.dp, end = 12.dp),
                        shape = RoundedCornerShape(20.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.92f)),
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier
                                .padding(8.dp)
                                .size(20.dp),
                            strokeWidth = 2.dp,
                        )
                    }
                }

                // The count is hidden while loading so it never shows a number from the previous
                // fetch.
                if (visibleItems.isNotEmpty() && !isLoading) {
                    Card(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .padding(bottom = 92.dp),
                        shape = RoundedCornerShape(20.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.88f)),
                    ) {
                        Text("${visibleItems.size} in view", modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp), fontSize = 12.sp)
                    }
                }

                // Shown only when the last fetch hit the cap and the visible count still reaches
                // it. Filtering below VIEWPORT_CAP hides it. The 120 dp offset keeps it above the
                // count chip at 92 dp.
                if (capReached && !isLoading && visibleItems.size >= VIEWPORT_CAP) {
                    Card(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .padding(bottom = 120.dp),
                        shape = RoundedCornerShape(20.dp),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF3E0).copy(alpha = 0.96f)),
                    ) {
                        Text("Showing top $VIEWPORT_CAP halal spots. Zoom in or filter to see more.", modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp), fontSize = 12.sp)
                    }
                }

                if (userLocation != null) {
                    FloatingActionButton(
                        onClick = {
                            coroutineScope.launch {
                                // Reads userLocation again at click time, so the latest fix is
                                // used.
                                userLocation?.let {
                                    cameraPositionState.animate(
                                        CameraUpdateFactory.newLatLngZoom(LatLng(it.latitude, it.longitude), ZOOM_INDIVIDUAL)
                                    )
                                }
                            }
                        },
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(start = 16.dp, bottom = 20.dp)
                            .size(44.dp),
                        containerColor = BrandDeepTeal,
                    ) {
                        Icon(Icons.Default.MyLocation, contentDescription = null, tint = Color.White)
                    }
                }

                ExtendedFloatingActionButton(
                    text = { Text("Add restaurant") },
                    icon = { Icon(Icons.Default.Add, contentDescription = null) },
                    onClick = { showAddRestaurant = true },
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 20.dp)
                        .height(44.dp),
                    containerColor = BrandDeepTeal,
                    contentColor = Color.White,
                )
            }
        }

        FilterDrawer(
            showFilters,
            filters,
            cascadingCuisines,
            cascadingCountries,
            { filters = it },
            { showFilters = false },
            { cuisine, country, tier ->
                cascadeJob?.cancel()
                // Cancels the previous cascade so a slower, older reply cannot overwrite newer
                // options. Each list ignores its own field, so picking a cuisine does not narrow
                // the cuisine choices. With no other field set, the full lists are reused without
                // a query.
                cascadeJob = coroutineScope.launch {
                    cascadingCuisines = if (country == null && tier == null) allCuisines else repository.getDistinctCuisines(country, tier)
                    cascadingCountries = if (cuisine == null && tier == null) allCountries else repository.getDistinctCountries(cuisine, tier)
                }
            },
        )
    }

    // Drawn after the main Box so it covers it. Tapping the scrim closes the sheet, with no ripple
    // because indication is null.
    if (showAddRestaurant) {
        Box(modifier = Modifier.fillMaxSize()) {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.4f))
                    .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { showAddRestaurant = false }
            )
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
                AddRestaurantSheet { showAddRestaurant = false }
            }
        }
    }
}
