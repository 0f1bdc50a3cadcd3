/*
 * Builds the restaurant map screen: a header with a filter button, a search field and a list/map
 * toggle above a Google Map, plus a filter drawer, an add-restaurant sheet and a sheet for
 * restaurants sharing one spot. A camera stop or a debounced query calls triggerFetch, which
 * replaces loadedMap with up to VIEWPORT_CAP restaurants. The drawer filters turn those
 * restaurants into cluster items, which are grouped by rounded coordinates into stacks. mapContent
 * reads these states and draws clusters below ZOOM_INDIVIDUAL, and single or stacked markers from
 * that zoom upward. Logo bitmaps load once and become marker descriptors inside the map; zoomed-in
 * markers wait for them, while clusters draw from the bitmaps directly.
 */
@file:OptIn(com.google.maps.android.compose.MapsComposeExperimentalApi::class)

package app.rendatec

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.ContentScale
import app.rendatec.ui.theme.ThemeMuted
import com.google.android.gms.maps.GoogleMap as GmsGoogleMap
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker as GmsMarker
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.MapEffect
import com.google.maps.android.compose.MapsComposeExperimentalApi
import com.google.maps.android.compose.MarkerComposable
import com.google.maps.android.compose.clustering.Clustering
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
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
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.snapshots.SnapshotStateMap

/**
 * Upper limit passed to every search and viewport fetch. A result of exactly this size sets
 * capReached, and the warning card appears only when the visible count also reaches it.
 */
private const val VIEWPORT_CAP = 150
/**
 * Zoom from which restaurants are drawn as single or stacked markers instead of clusters.
 */
private const val ZOOM_INDIVIDUAL = 14f
/**
 * Shared by the filter button and the search field so both controls in the bar have the same
 * height.
 */
private val BAR_HEIGHT: Dp = 40.dp

/**
 * Owns all screen state. The auth and profile branches return early after every remember call, so
 * the state above them stays in place while those screens show. The map, however, leaves
 * composition and is rebuilt on return, keeping its camera because cameraPositionState is
 * remembered above.
 */
@OptIn(MapsComposeExperimentalApi::class)
@Composable
fun MapScreen(
    viewModel: RestaurantViewModel,
    selectedTab: Int = 1,
    onTabChange: (Int) -> Unit = {},
    onRestaurantClick: (Restaurant) -> Unit = {},
    onStackGroupSelected: (List<RestaurantClusterItem>) -> Unit = {},
) {
    val context = LocalContext.current
    // Kept as a State object as well as a delegated value, so that mapContent can read the
    // location inside the map content rather than here.
    val userLocationState = viewModel.userLocation.collectAsState()
    val userLocation by userLocationState
    val isLoggedIn by viewModel.isLoggedIn.collectAsState()
    val avatarUrl by viewModel.avatarUrl.collectAsState()
    // Remembered so that one repository instance serves all fetches and filter queries for as long
    // as this screen stays composed.
    val repository = remember { RestaurantRepository() }
    val coroutineScope = rememberCoroutineScope()
    var showAuth by remember { mutableStateOf(false) }
    var showSignOutDialog by remember { mutableStateOf(false) }
    var showProfile by remember { mutableStateOf(false) }
    // Logo bitmaps keyed by cert body code. Lookups elsewhere upper-case and trim the restaurant's
    // certBody before reading this map.
    val rawBitmapsState = remember { mutableStateOf<Map<String, Bitmap>>(emptyMap()) }
    var rawBitmaps by rawBitmapsState
    // Filled from rawBitmapsState by RawBitmapsToMarkerIconsEffect. The zoomed-in branch of
    // mapContent needs at least one entry here and a non-null uncertified icon before it draws
    // anything.
    val markerIconsState = remember { mutableStateOf<Map<String, BitmapDescriptor>>(emptyMap()) }
    val uncertifiedIconState = remember { mutableStateOf<BitmapDescriptor?>(null) }
    // Bitmaps are loaded once here but turned into BitmapDescriptors inside the GoogleMap content.
    // Until then the descriptors are empty and the zoomed-in markers wait for them.
    LaunchedEffect(Unit) { rawBitmaps = loadRawBitmaps(context) }
    // Restaurants keyed by id, so an id appearing twice in a result keeps only its last entry. As
    // a snapshot map, each change re-runs the derived cluster list.
    val loadedMap = remember { mutableStateMapOf<Long, Restaurant>() }
    var isLoading by remember { mutableStateOf(false) }
    var capReached by remember { mutableStateOf(false) }
    // The running fetch, kept so that the next triggerFetch can cancel it before starting another.
    var fetchJob by remember { mutableStateOf<Job?>(null) }
    // Held as a State object because filterToClusterItems reads it and onFiltersApplied writes it.
    val filtersState = remember { mutableStateOf(RestaurantFilters()) }
    var filters by filtersState
    var showFilters by remember { mutableStateOf(false) }
    var showAddRestaurant by remember { mutableStateOf(false) }
    val mapSearchQueryState = remember { mutableStateOf("") }
    var mapSearchQuery by mapSearchQueryState
    // Recomputed on every recomposition; it tints the filter icon and shows the small dot beside
    // it.
    val hasActiveFilters = filters.cuisine != null || filters.country != null || filters.verificationTier != null
    // The all* lists hold every distinct value. The cascading* lists are what the drawer offers,
    // narrowed by the current selection through RefreshCascadingFiltersEffect.
    val allCuisinesState = remember { mutableStateOf<List<String>>(emptyList()) }
    var allCuisines by allCuisinesState
    val allCountriesState = remember { mutableStateOf<List<String>>(emptyList()) }
    var allCountries by allCountriesState
    val cascadingCuisinesState = remember { mutableStateOf<List<String>>(emptyList()) }
    var cascadingCuisines by cascadingCuisinesState
    val cascadingCountriesState = remember { mutableStateOf<List<String>>(emptyList()) }
    var cascadingCountries by cascadingCountriesState
    // Cancelled before each cascade refresh, so only the latest drawer selection writes the
    // cascading lists.
    var cascadeJob by remember { mutableStateOf<Job?>(null) }
    // Runs once per composition of the screen: countries, then cuisines, are loaded one after the
    // other, and both cascading lists start out as the full lists.
    LaunchedEffect(Unit) {
        allCountries = repository.getDistinctCountries()
        allCuisines = repository.getDistinctCuisines()
        cascadingCuisines = allCuisines
        cascadingCountries = allCountries
    }
    // Uses the user's position when known, otherwise a fixed fallback point. The camera
    // initializer below runs only when the camera state is first created, so a location that
    // arrives later does not move the camera.
    val defaultCamera = remember(userLocation) {
        userLocation?.let { LatLng(it.latitude, it.longitude) } ?: LatLng(3.1478, 101.6953)
    }
    val cameraPositionState = rememberCameraPositionState {
        position = CameraPosition.fromLatLngZoom(defaultCamera, 12f)
    }
    // Drives the pulsing user-location marker. Radius values run from 0 to 1 as a fraction of the
    // canvas half-size, while the alpha values fade to 0 over the same tween.
    val transition = rememberInfiniteTransition(label = "pulse")

    // Pulse ring 1 — immediate
    val outerRadius = transition.animateFloat(0f, 1f, infiniteRepeatable(tween(1600, easing = EaseOutQuad)), label = "p1")
    val outerAlpha = transition.animateFloat(0.55f, 0f, infiniteRepeatable(tween(1600, easing = EaseOutQuad)), label = "a1")
    // Pulse ring 2 — 600 ms later
    val innerRadius = transition.animateFloat(0f, 1f, infiniteRepeatable(tween(1600, delayMillis = 600, easing = EaseOutQuad)), label = "p2")
    val innerAlpha = transition.animateFloat(0.35f, 0f, infiniteRepeatable(tween(1600, delayMillis = 600, easing = EaseOutQuad)), label = "a2")

    // Recreated whenever the filters value changes. derivedStateOf also tracks loadedMap, so each
    // successful fetch re-filters the list without a new key.
    val clusterItemsState = remember(filters) {
        derivedStateOf { loadedMap.values.filterToClusterItems(filtersState) }
    }
    // Restaurants sharing one spot (4 decimals) are shown as a single stacked pin.
    val stackGroupsState = remember(clusterItemsState) { derivedStateOf { groupByCoordinates(clusterItemsState) } }

    // Cancels any running viewport fetch and loads the restaurants of the visible region.
    fun triggerFetch() {
        // Cancelling first stops an older fetch from overwriting newer results. A cancelled job
        // ends inside its delay or its repository call, and its finally block still runs.
        fetchJob?.cancel()
        fetchJob = coroutineScope.launch {
            // The projection may not be ready yet; retry a few times before giving up on the bounds.
            var bounds: LatLngBounds? = null
            // Each failed read waits 300 ms, so after eight misses, about 2.4 s in all, the loop
            // gives up with null bounds.
            var attempts = 0
            while (bounds == null && attempts < 8) {
                bounds = cameraPositionState.projection?.visibleRegion?.latLngBounds
                if (bounds == null) { delay(300); attempts++ }
            }
            // Set only after the bounds wait, so the spinner does not show while the projection is
            // still unavailable.
            isLoading = true
            try {
                // A search ignores the viewport and sorts by distance from the camera centre. With
                // no bounds, browsing gives an empty result, which still clears loadedMap below.
                val result = if (mapSearchQuery.isNotBlank()) {
                    repository.searchRestaurants(mapSearchQuery, cameraPositionState.position.target, VIEWPORT_CAP)
                } else if (bounds == null) {
                    Result.success(emptyList())
                } else {
                    repository.fetchRestaurantsInBounds(bounds, limit = VIEWPORT_CAP)
                }
                // Only a success replaces the data. A failure leaves loadedMap and capReached as
                // they were. Example: 150 results set capReached to true, 149 set it to false.
                result.onSuccess { results ->
                    loadedMap.clear()
                    results.forEach { loadedMap[it.id] = it }
                    capReached = results.size >= VIEWPORT_CAP
                }
            } finally {
                // Runs on success, failure and cancellation alike, so the spinner always clears
                // once this job ends.
                isLoading = false
            }
        }
    }

    // Debounced search: waits for typing to pause before refetching.
    LaunchedEffect(mapSearchQuery) {
        // Each change of the query restarts this effect and cancels the pending delay, so only
        // text left unchanged for 400 ms is logged and fetched. It also runs once with the empty
        // initial query, and clearing the query brings browsing back.
        delay(400)
        if (mapSearchQuery.isNotBlank()) {
            FirebaseAnalyticsHelper.logRestaurantSearch(mapSearchQuery)
        }
        triggerFetch()
    }

    // Debounced viewport fetch once the camera stops moving.
    LaunchedEffect(cameraPositionState.isMoving) {
        // Keyed on isMoving, so this runs when movement starts and again when it stops; only the
        // stop fetches. The first composition also fetches, and whichever fetch comes later
        // cancels the earlier one.
        if (!cameraPositionState.isMoving) {
            delay(400)
            triggerFetch()
        }
    }
    // Read during composition, so each camera change recomposes the screen and hands mapContent
    // the current zoom.
    val zoom = cameraPositionState.position.zoom
    // Rebuilt for every new camera position or cluster list. When the projection is not yet
    // available, all cluster items count as visible.
    val visibleItemsState = remember(clusterItemsState.value, cameraPositionState.position) {
        derivedStateOf {
            val bounds = cameraPositionState.projection?.visibleRegion?.latLngBounds
            val clusterItems = clusterItemsState.value
            if (bounds == null) clusterItems else clusterItems.filter { bounds.contains(it.position) }
        }
    }
    val visibleItems by visibleItemsState

    if (showAuth) {
        // Favourites are reloaded after a successful sign-in, before the auth screen closes.
        AuthScreen(onBack = { showAuth = false }, onAuthSuccess = { viewModel.loadFavourites(); showAuth = false })
        return
    }

    if (showProfile) {
        // Whatever avatar URL the profile screen hands back is passed to the view model as it
        // closes.
        ProfileScreen(onBack = { newAvatarUrl -> viewModel.updateAvatarUrl(newAvatarUrl); showProfile = false })
        return
    }

    if (showSignOutDialog) {
        // Drawn on top of the screen content. Confirming calls signOut and closes the dialog.
        AlertDialog(
            onDismissRequest = { showSignOutDialog = false },
            confirmButton = {
                TextButton(onClick = { viewModel.signOut(); showSignOutDialog = false }) { Text("Sign out") }
            },
            dismissButton = {
                TextButton(onClick = { showSignOutDialog = false }) { Text("Cancel") }
            },
            title = { Text("Sign out") },
            text = { Text("Do you want to sign out?") },
        )
    }

    // The column holds the bar and the map. FilterDrawer comes after the column in the same Box,
    // so it draws over both. The add-restaurant overlay sits outside this Box and draws above
    // everything.
    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize().padding(top = 0.dp)) {
            Column(modifier = Modifier.padding(horizontal = 16.dp)) {
                // The avatar click opens the profile screen when the user is logged in, otherwise
                // the auth screen.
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
                            // Infinite end offsets make Compose use the box's own size, so the
                            // base gradient runs corner to corner. The sheen layer ends at the
                            // right edge, 80 px down.
                            Box(Modifier.matchParentSize().background(Brush.linearGradient(listOf(Color(0xFF0E7E68), BrandDeepTeal, Color(0xFF041F15)), start = Offset(0f, 0f), end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY))))
                            Box(Modifier.matchParentSize().background(Brush.linearGradient(listOf(Color.White.copy(alpha = 0.11f), Color.White.copy(alpha = 0.02f), Color.Transparent), start = Offset(0f, 0f), end = Offset(Float.POSITIVE_INFINITY, 80f))))
                            Box(Modifier.fillMaxWidth().height(1.dp).align(Alignment.TopCenter).background(Color.White.copy(alpha = 0.35f)))
                            Icon(Icons.Default.FilterList, contentDescription = stringResource(R.string.restaurant_filters_desc), modifier = Modifier.align(Alignment.Center).size(20.dp), tint = if (hasActiveFilters) BrandGlowAqua else Color.White.copy(alpha = 0.75f))
                        }
                        // The dot marks that at least one of cuisine, country or tier is set.
                        if (hasActiveFilters) {
                            Box(Modifier.size(8.dp).background(BrandGlowAqua, RoundedCornerShape(4.dp)).align(Alignment.TopEnd))
                        }
                    }
                    // Each keystroke updates mapSearchQuery, which restarts the debounced search
                    // effect.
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
                                if (mapSearchQuery.isEmpty()) {
                                    Text(stringResource(R.string.restaurant_search_placeholder), fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f))
                                }
                                innerTextField()
                            }
                        },
                    )
                    // Selecting the current tab again does nothing; a real switch is logged.
                    ViewToggle(selectedTab, { tab -> if (tab != selectedTab) onViewModeSelected(selectedTab, onTabChange, tab) })
                }
                // Dropdown of the restaurants loaded for the query, sorted by distance from the
                // user. Those without a known distance sort last through Double.MAX_VALUE. The
                // drawer filters are not applied here.
                if (mapSearchQuery.isNotBlank()) {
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
                        // Shows a spinner only while the list is empty and a fetch runs. During a
                        // refetch the earlier results stay on screen, and an empty idle result
                        // shows an empty list.
                        if (sorted.isEmpty() && isLoading) {
                            CircularProgressIndicator(
                                modifier = Modifier.align(Alignment.CenterHorizontally).padding(12.dp).size(20.dp),
                                strokeWidth = 2.dp,
                            )
                        } else {
                            // Each row logs the view, clears the query, zooms to the restaurant and
                            // opens it (MapSearchRestaurantClick).
                            val row = RestaurantListItem(sorted, context, coroutineScope, cameraPositionState, onRestaurantClick, mapSearchQueryState, viewModel)
                            LazyColumn {
                                items(sorted.size) { index -> row(this, index) }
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
                    // Builds one circular logo descriptor per cert body once the bitmaps arrive.
                    MapEffect(rawBitmaps) { map -> RawBitmapsToMarkerIconsEffect(rawBitmapsState, markerIconsState, uncertifiedIconState)(this, map) }
                    // States are passed rather than values, so their reads happen inside the map
                    // content and recompose it there.
                    mapContent(
                        zoom, coroutineScope, cameraPositionState, context, onRestaurantClick,
                        rawBitmapsState, markerIconsState, uncertifiedIconState,
                        stackGroupsState, onStackGroupSelected, clusterItemsState,
                        userLocationState, outerAlpha, outerRadius, innerAlpha, innerRadius
                    )
                }

                // Loading chip in the top-right corner of the map while a fetch job runs.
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

                // Hidden during a fetch. The count comes from visibleItemsState, so it reflects
                // the drawer filters and the current bounds.
                if (visibleItems.isNotEmpty() && !isLoading) {
                    Card(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .padding(bottom = 92.dp),
                        shape = RoundedCornerShape(20.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.88f)),
                    ) {
                        RestaurantCountLabel(visibleItemsState)
                    }
                }

                // All three conditions must hold. Example: a fetch returns 150 restaurants but the
                // filters leave 90 visible, so no warning shows.
                if (capReached && !isLoading && visibleItems.size >= VIEWPORT_CAP) {
                    Card(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .padding(bottom = 120.dp),
                        shape = RoundedCornerShape(20.dp),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF3E0).copy(alpha = 0.96f)),
                    ) {
                        Text(stringResource(R.string.map_viewport_cap_warning, VIEWPORT_CAP), modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp), fontSize = 12.sp)
                    }
                }

                // Shown only with a known location. The location is read again inside the
                // coroutine, since it may be null by the time the coroutine runs.
                if (userLocation != null) {
                    FloatingActionButton(
                        onClick = {
                            coroutineScope.launch {
                                userLocation?.let { ZoomToUserLocationEffect(cameraPositionState, it)(this) }
                            }
                        },
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(start = 16.dp, bottom = 20.dp)
                            .size(44.dp),
                        containerColor = BrandDeepTeal,
                    ) {
                        Icon(Icons.Default.MyLocation, contentDescription = stringResource(R.string.map_locate_me_desc), tint = Color.White)
                    }
                }

                // Opens the add-restaurant overlay that is drawn at the end of MapScreen.
                ExtendedFloatingActionButton(
                    text = { Text(stringResource(R.string.map_add_restaurant)) },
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

        // Applying logs the filters and stores them, which only re-filters loadedMap and starts no
        // fetch. The third callback refreshes the options offered for each other field after any
        // change in the drawer.
        FilterDrawer(
            showFilters,
            filters,
            cascadingCuisines,
            cascadingCountries,
            { onFiltersApplied(filtersState, it) },
            { showFilters = false },
            { cuisine, country, tier ->
                cascadeJob?.cancel()
                // The previous refresh is cancelled first, so quick changes end with the options
                // of the last selection only.
                cascadeJob = coroutineScope.launch {
                    RefreshCascadingFiltersEffect(
                        repository, country, tier, cuisine,
                        allCuisinesState, cascadingCuisinesState, allCountriesState, cascadingCountriesState
                    )(this)
                }
            },
        )
    }

    // The scrim covers the whole screen; a tap on it closes the sheet with no ripple, and the
    // sheet's own callback closes it too.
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

/** Logs a switch between the list (0) and map views, then forwards the selection. */
private fun onViewModeSelected(
    current: Int,
    onViewChanged: (Int) -> Unit,
    selected: Int,
) {
    // Tab 0 counts as the list and any other tab as the map. Example: going from 1 to 0 logs
    // ("map", "list"). The selection is forwarded even when it equals the current tab.
    if (selected != current) {
        FirebaseAnalyticsHelper.logHalalViewSwitched(
            if (current == 0) "list" else "map",
            if (selected != 0) "map" else "list",
        )
    }
    onViewChanged(selected)
}

/**
 * Chooses how restaurants appear for the current zoom. At ZOOM_INDIVIDUAL or above, with
 * descriptors and the uncertified icon ready, each stack group becomes a marker. Below it, the
 * clustering library groups the items. At a high zoom before the icons are ready, no restaurant is
 * drawn, but the user-location marker still is.
 */
@Composable
fun mapContent(
    zoom: Float,
    scope: CoroutineScope,
    cameraPositionState: CameraPositionState,
    context: Context,
    onRestaurantClick: (Restaurant) -> Unit,
    markerBitmaps: MutableState<Map<String, Bitmap>>,
    markerDescriptors: MutableState<Map<String, BitmapDescriptor>>,
    uncertifiedIcon: MutableState<BitmapDescriptor?>,
    stackGroups: State<Map<String, List<RestaurantClusterItem>>>,
    onClusterStackClick: (List<RestaurantClusterItem>) -> Unit,
    clusterItems: State<List<RestaurantClusterItem>>,
    userLocation: State<UserLocation?>,
    outerAlpha: State<Float>,
    outerRadius: State<Float>,
    innerAlpha: State<Float>,
    innerRadius: State<Float>
) {
    // Register MapEffect for bitmap markers
    val clusterBitmaps = mapScreenBitmaps(markerBitmaps)
    // Remembered without keys, so the lambda stays the same instance. It logs the values captured
    // when it starts, then suspends until the effect is cancelled, so the dispose log repeats the
    // start values.
    val mapEffect = remember<suspend CoroutineScope.(GmsGoogleMap) -> Unit> {
        { _: GmsGoogleMap ->
            // Capture current state values for logging on setup and dispose
            val currentStartupPin = uncertifiedIcon.value
            val currentDescriptors = markerDescriptors.value
            val currentBitmaps = markerBitmaps.value
            
            android.util.Log.d("MapScreen", "MapEffect setup: startupPin=${currentStartupPin != null}, descriptors size=${currentDescriptors.size}, bitmaps size=${currentBitmaps.size}")
            
            // Log on dispose
            try {
                awaitCancellation()
            } finally {
                android.util.Log.d("MapScreen", "MapEffect dispose: startupPin=${currentStartupPin != null}, descriptors size=${currentDescriptors.size}, bitmaps size=${currentBitmaps.size}")
            }
        }
    }
    // MapEffect restarts whenever the bitmap map changes, which cancels the running block and
    // starts it again.
    MapEffect(clusterBitmaps, mapEffect)
    
    // Render markers based on zoom level
    val pin = mapScreenMarkerIcon(uncertifiedIcon)
    when {
        // Example: at zoom 14.0 with descriptors loaded, markers are drawn one per stack group; at
        // zoom 13.9, clustering takes over.
        zoom >= ZOOM_INDIVIDUAL && mapScreenDescriptors(markerDescriptors).isNotEmpty() && pin != null -> {
            for ((key, items) in mapScreenClusters(stackGroups)) {
                // A group of one becomes a plain marker; two or more share one numbered marker.
                if (items.size == 1) {
                    val item = items[0]
                    val certBody = item.restaurant.certBody?.uppercase()?.trim()
                    // The cert body is upper-cased and trimmed, so " abc " looks up "ABC". A
                    // non-empty body with no descriptor falls back to the uncertified icon. A null or
                    // blank body gives a null icon, which shows the map's default marker.
                    val markerDescriptor = if (!certBody.isNullOrEmpty()) {
                        mapScreenDescriptors(markerDescriptors)[certBody] ?: pin
                    } else {
                        null
                    }

                    // Remembered per item. Returning true marks the click as handled, so the map's
                    // default marker-click behaviour is skipped.
                    val onMarkerClick = remember(context, item, onRestaurantClick) {
                        { _: GmsMarker ->
                            FirebaseAnalyticsHelper.logRestaurantViewed(
                                context = context,
                                restaurantName = item.restaurant.name,
                                restaurantId = item.restaurant.id.toString(),
                                source = "map_marker"
                            )
                            onRestaurantClick(item.restaurant)
                            true
                        }
                    }

                    Marker(
                        state = MarkerState(position = item.position),
                        icon = markerDescriptor,
                        onClick = onMarkerClick
                    )
                } else {
                    // The whole group goes to the caller, which MapScreen forwards through
                    // onStackGroupSelected.
                    val onStackClick = remember(onClusterStackClick, items) {
                        { _: GmsMarker ->
                            onClusterStackClick(items)
                            true
                        }
                    }
                    // Every item in the group shares the same rounded key, so the first item's
                    // position stands for all of them. Centre anchoring keeps the badge over that
                    // spot.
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
        zoom < ZOOM_INDIVIDUAL -> {
            val items = mapScreenItems(clusterItems)
            // Keyed on zoom, so the closure zooms from the current level. Returning false leaves
            // the click unconsumed.
            val onClusterClick = remember(scope, cameraPositionState, zoom) {
                { cluster: Cluster<RestaurantClusterItem> ->
                    scope.launch {
                        clusterZoom(cameraPositionState, cluster, zoom)
                    }
                    false
                }
            }
            // Logs with the same "map_marker" source as the zoomed-in markers, opens the
            // restaurant and returns false.
            val onClusterItemClick = remember(context, onRestaurantClick) {
                { item: RestaurantClusterItem ->
                    FirebaseAnalyticsHelper.logRestaurantViewed(
                        context = context,
                        restaurantName = item.restaurant.name,
                        restaurantId = item.restaurant.id.toString(),
                        source = "map_marker"
                    )
                    onRestaurantClick(item.restaurant)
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
                    val majorityCertBody = majorityByCertBody(items.mapNotNull { it.restaurant.certBody })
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
        // A zIndex of 100 draws the dot over the restaurant markers, and the centre anchor places
        // the middle of the 60 dp canvas on the user's position.
        MarkerComposable(
            state = MarkerState(position = markerPos),
            anchor = Offset(0.5f, 0.5f),
            zIndex = 100f // High priority, always on top
        ) {
            userLocationMarkerContent(outerAlpha, outerRadius, innerAlpha, innerRadius)
        }
    }
}

// State reads of the map content.
private fun mapScreenBitmaps(state: MutableState<Map<String, Bitmap>>): Map<String, Bitmap> = state.value
private fun mapScreenMarkerIcon(state: MutableState<BitmapDescriptor?>): BitmapDescriptor? = state.value
private fun mapScreenDescriptors(state: MutableState<Map<String, BitmapDescriptor>>): Map<String, BitmapDescriptor> = state.value
private fun mapScreenClusters(state: State<Map<String, List<RestaurantClusterItem>>>): Map<String, List<RestaurantClusterItem>> = state.value
private fun mapScreenItems(state: State<List<RestaurantClusterItem>>): List<RestaurantClusterItem> = state.value
private fun mapScreenUserLocation(state: State<UserLocation?>): UserLocation? = state.value

// A cluster click zooms 2.5 levels in on the cluster.
private suspend fun clusterZoom(cameraPositionState: CameraPositionState, cluster: Cluster<RestaurantClusterItem>, zoom: Float) =
    coroutineScope { ZoomToClusterEffect(cameraPositionState, cluster, zoom)(this) }

/**
 * Forwards to clusterMarker with the arguments in the order that function expects.
 */
@Composable
private fun clusterItemIcon(markerBitmaps: MutableState<Map<String, Bitmap>>, item: RestaurantClusterItem) =
    clusterMarker(item, markerBitmaps)

// The pulsing user-location dot: outer ring (alpha, radius) and inner ring (alpha, radius).
@Composable
private fun userLocationMarkerContent(outerAlpha: State<Float>, outerRadius: State<Float>, innerAlpha: State<Float>, innerRadius: State<Float>) {
    // Fixed 60 dp canvas; drawLocationRings derives its radii from this size.
    Canvas(Modifier.size(60.dp)) { drawLocationRings(outerAlpha, outerRadius, innerAlpha, innerRadius, this) }
}

// Marker for a cluster item: the logo of the restaurant's certification body in a
// bordered circle, or an empty box when no logo is loaded for that body.
@Composable
private fun clusterMarker(item: RestaurantClusterItem, logos: MutableState<Map<String, Bitmap>>) {
    // Same normalisation as the zoomed-in markers, so " abc " looks up "ABC". A null or blank body
    // skips the lookup.
    val code = item.restaurant.certBody?.uppercase()?.trim()
    val logo = if (code.isNullOrEmpty()) null else logos.value[code]
    Box(Modifier.size(40.dp), contentAlignment = Alignment.Center) {
        // With a logo, the image is inset to 30 dp inside the 40 dp bordered circle, so the border
        // shows around it. Without one, the outer 40 dp box stays but nothing is drawn in it.
        if (logo != null) {
            Box(
                Modifier.size(40.dp)
                    .background(Color.White, CircleShape)
                    .border(1.5.dp, Color(0xFFDDDDDD), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Image(logo.asImageBitmap(), contentDescription = code,
                    Modifier.size(40.dp - 10.dp).clip(CircleShape), contentScale = ContentScale.Fit)
            }
        } else Box(Modifier.size(0.dp))
    }
}

/**
 * Draws back to front: the two pulse rings, a fixed halo and then the dot, so the dot stays on
 * top. The ring radii are scaled by maxR, half the canvas's smaller side. The dot radii of 12 and
 * 5 are pixels, not dp.
 */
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
    val maxR = canvas.size.minDimension / 2f
    // Peak alpha is 0.55 × 0.5 = 0.275 at radius 0, fading to 0 as the ring reaches maxR.
    canvas.drawCircle(
        color = Color(0xFF2196F3).copy(alpha = outerAlpha.value * 0.5f),
        radius = maxR * outerRadius.value,
        center = center,
    )
    // The inner ring stops at 0.75 × maxR and peaks at 0.35 × 0.35 ≈ 0.12 alpha.
    canvas.drawCircle(
        color = Color(0xFF2196F3).copy(alpha = innerAlpha.value * 0.35f),
        radius = maxR * innerRadius.value * 0.75f,
        center = center,
    )
    canvas.drawCircle(
        color = BrandBrightAqua.copy(alpha = 0.15f),
        radius = maxR * 0.7f,
        center = center,
    )
    canvas.drawCircle(color = Color(0xFF2196F3), radius = 12f, center = center)
    canvas.drawCircle(color = Color.White, radius = 5f, center = center)
}

@Composable
fun ColumnScope.RestaurantCountLabel(visibleItems: State<List<RestaurantClusterItem>>) {
    // Counts only items inside the current bounds that also pass the filters.
    Text(
        text = stringResource(R.string.map_restaurants_in_view, visibleItems.value.size),
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp),
        fontSize = 11.sp,
        color = ThemeMuted,
    )
}

/**
 * Does nothing when the location is unknown. newLatLng moves only the target and keeps the current
 * zoom.
 */
fun launchCenterOnUser(
    scope: CoroutineScope,
    userLocation: State<UserLocation?>,
    cameraState: CameraPositionState,
) {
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
    // Logged before storing. Storing recreates clusterItemsState in MapScreen, which re-filters
    // the restaurants already loaded.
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

fun onDismissSheet(isListVisible: MutableState<Boolean>) {
    isListVisible.value = false
}

fun onDismissList(isListVisible: MutableState<Boolean>) {
    isListVisible.value = false
}

/**
 * Jumps without animation to zoom 13, below ZOOM_INDIVIDUAL, so the map shows clusters afterwards.
 */
fun centerCamera(
    lng: LatLng,
    cameraState: CameraPositionState,
) {
    cameraState.position = CameraPosition.fromLatLngZoom(lng, 13f)
}

// Keeps restaurants matching every set filter and turns those with coordinates into cluster items.
fun Collection<Restaurant>.filterToClusterItems(
    filters: MutableState<RestaurantFilters>,
): List<RestaurantClusterItem> =
    this
        .filter { r ->
            val cuisine = filters.value.cuisine
            // Filters are read for each restaurant. Cuisine matches as a case-insensitive
            // substring, so "thai" matches "Thai, Malay", while country and tier must be equal
            // ignoring case. A set filter drops restaurants whose field is null. Restaurants
            // missing lat or lng are dropped by the early return in mapNotNull.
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

/**
 * Lists a stack group sorted by name in a sheet 45% of the available height. The scrolling column
 * is padded 52 dp at the top, and the header row drawn after it in the same Box covers that space,
 * so rows scroll beneath the header.
 */
@Composable
fun StackGroupBottomSheet(
    group: List<RestaurantClusterItem>,
    onRestaurantClick: (Restaurant) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val sheetScrollState = rememberScrollState()
    val sorted = remember(group) { group.sortedBy { it.restaurant.name } }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .fillMaxHeight(0.45f)
            .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            .background(MaterialTheme.colorScheme.surface)
            .aquaScrollbar(sheetScrollState, topPadding = 52.dp, bottomPadding = 32.dp),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(sheetScrollState)
                .padding(start = 20.dp, top = 52.dp, end = 28.dp, bottom = 32.dp),
        ) {
            // Address strip shown once at the top using the first restaurant in the stack.
            sorted.firstOrNull()?.restaurant?.address
                ?.takeIf { it.isNotBlank() }
                ?.let { addr ->
                    val truncated = addr.take(60).let { if (addr.length > 60) "$it..." else it }
                    Text(
                        text = truncated,
                        color = ThemeMuted,
                        fontSize = 11.sp,
                        lineHeight = 15.sp,
                        modifier = Modifier.padding(bottom = 12.dp),
                    )
                }

            HorizontalDivider(
                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
            )

            sorted.forEachIndexed { index, item ->
                val r = item.restaurant
                val tierNorm = r.verificationTier?.lowercase()
                // Any non-blank tier except "self_declared", in any case, counts as verified.
                // Example: "SELF_DECLARED" is not verified.
                val isVerified = !r.verificationTier.isNullOrBlank() && tierNorm != "self_declared"
                // The chip names the cert body only when the restaurant is verified and has a
                // non-blank body. Otherwise, including for a verified restaurant with no body, it
                // shows the self-declared text.
                val chipText = if (isVerified && !r.certBody.isNullOrBlank()) {
                    r.certBody!!
                } else {
                    stringResource(R.string.restaurant_detail_chip_self_declared)
                }
                val chipBg = if (isVerified) BrandDeepTeal.copy(alpha = 0.10f) else Color(0xFFFFF3E0)
                val chipTextColor = if (isVerified) BrandDeepTeal else Color(0xFFE58A07)

                // Remembered per restaurant, so the click lambda is rebuilt only when the
                // restaurant or the callback changes.
                val openDetail = remember(context, r, onRestaurantClick) {
                    { logAndSelectRestaurant(context, r, onRestaurantClick) }
                }

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = openDetail)
                        .padding(vertical = 12.dp),
                ) {
                    Text(
                        text = r.name,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Shows only the first entry of a comma-separated cuisine, so "Thai,
                        // Malay" gives "Thai". A null cuisine shows no chip.
                        r.cuisine?.split(",")?.firstOrNull()?.trim()?.let { cuisine ->
                            DetailChip(
                                text = cuisine,
                                bg = MaterialTheme.colorScheme.surfaceVariant,
                                fg = MaterialTheme.colorScheme.onSurfaceVariant,
                                icon = "🍽",
                            )
                        }
                        DetailChip(
                            text = chipText,
                            bg = chipBg,
                            fg = chipTextColor,
                            showDot = true,
                        )
                    }
                }

                // Dividers go between rows only, never after the last one.
                if (index < sorted.size - 1) {
                    HorizontalDivider(
                        color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.35f),
                    )
                }
            }
        }

        // Header row over the list: "N restaurants here" label + close button
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // The count is the size of the sorted group, the same list shown below.
            Text(
                text = stringResource(R.string.map_stack_restaurants_here, sorted.size),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // RoundedCornerShape(50) means 50% corners, which turns the 22 dp box into a circle.
            Box(
                modifier = Modifier
                    .size(22.dp)
                    .background(
                        MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.9f),
                        RoundedCornerShape(50),
                    )
                    .clickable { invokeStackGroupDismiss(onDismiss) },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = stringResource(R.string.map_close_desc),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.size(13.dp),
                )
            }
        }
    }
}

// Click helpers for the stack group bottom sheet.
private fun logAndSelectRestaurant(context: Context, restaurant: Restaurant, onSelect: (Restaurant) -> Unit) {
    // The "map_stack_group" source separates these views from the "map_marker" views in analytics.
    FirebaseAnalyticsHelper.logRestaurantViewed(
        context,
        restaurant.name,
        restaurant.id.toString(),
        "map_stack_group"
    )
    onSelect(restaurant)
}

private fun invokeStackGroupDismiss(onDismiss: () -> Unit) {
    onDismiss()
}

// Cluster marker badge that shows how many restaurants are stacked at one spot.
@Composable
private fun StackedMarker(count: Int) {
    // Example: 7 shows "7" at 13 sp, 42 shows "42" at 11 sp, and 100 or more shows "99+".
    val label = if (count >= 100) "99+" else count.toString()
    Box(contentAlignment = Alignment.Center) {
        // A 50 dp translucent halo sits behind the 40 dp disc, which has a 2 dp border.
        Box(
            modifier = Modifier
                .size(50.dp)
                .background(BrandDeepTeal.copy(alpha = 0.25f), CircleShape)
        )
        Box(
            modifier = Modifier
                .size(40.dp)
                .background(BrandDeepTeal, CircleShape)
                .border(2.dp, BrandGlowAqua, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = label,
                color = Color.White,
                fontSize = if (count >= 10) 11.sp else 13.sp,
                fontWeight = FontWeight.ExtraBold,
                lineHeight = 13.sp,
            )
        }
    }
}

/**
 * Returns every item when the projection is not available; otherwise keeps only the items inside
 * the visible box.
 */
private fun visibleItems(
    cameraPositionState: CameraPositionState,
    itemsState: State<List<RestaurantClusterItem>>,
): List<RestaurantClusterItem> {
    // 🌟 1. Get the exact geographical edges of the screen we currently see
    val bounds = cameraPositionState.projection?.visibleRegion?.latLngBounds
        ?: return itemsState.value
    
    // 🌟 2. Filter out any restaurants OUTSIDE this specific box
    return itemsState.value.filter { item ->
        val lat = item.position.latitude
        val lng = item.position.longitude
        
        // Comparisons are inclusive, so a point exactly on an edge counts as visible.
        lat >= bounds.southwest.latitude && 
        lat <= bounds.northeast.latitude && 
        lng >= bounds.southwest.longitude && 
        lng <= bounds.northeast.longitude
    }
}

/**
 * Keys use 4 decimal places per coordinate. Example: latitude 1.23456 and longitude 7.00004 give
 * "1.2346_7.0000". Within each group, items keep their input order.
 */
private fun groupByCoordinates(itemsState: State<List<RestaurantClusterItem>>): Map<String, List<RestaurantClusterItem>> {
    return itemsState.value.groupBy { item ->
        "%.4f_%.4f".format(item.position.latitude, item.position.longitude)
    }
}

private fun dismissSheet(sheetState: MutableState<Boolean>) {
    sheetState.value = false
}

/**
 * The sheet is hidden first, and then favourites are reloaded through the view model.
 */
private fun dismissSheetAndReloadFavourites(viewModel: RestaurantViewModel, sheetState: MutableState<Boolean>) {
    sheetState.value = false
    viewModel.loadFavourites()
}

/**
 * The dialog is closed before the new avatar URL is handed to the view model.
 */
private fun onAvatarSelected(viewModel: RestaurantViewModel, avatarDialogState: MutableState<Boolean>, url: String) {
    avatarDialogState.value = false
    viewModel.updateAvatarUrl(url)
}

private fun dismissMenu(menuState: MutableState<Boolean>) {
    menuState.value = false
}

@Composable
private fun SignOutConfirmButton(viewModel: RestaurantViewModel, menuState: MutableState<Boolean>) {
    // Uses the theme's error colour. A click signs the user out and then closes the menu.
    Button(
        onClick = {
            viewModel.signOut()
            menuState.value = false
        },
        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
    ) {
        Text("Sign out")
    }
}
