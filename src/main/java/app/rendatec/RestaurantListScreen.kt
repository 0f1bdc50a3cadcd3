package app.rendatec

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.stringResource
import app.rendatec.ui.theme.themeMuted

/**
 * Shared by the filter button and the search field so the two line up in the row.
 */
private val BAR_HEIGHT = 40.dp

/**
 * An infinite end offset resolves to the brush's draw size, so the gradient runs corner to corner
 * at any button size.
 */
@Composable
private fun filterBtnGradient(): Brush = Brush.linearGradient(
    colors = listOf(Color(0xFF0E7E68), brandDeepTeal, Color(0xFF041F15)),
    start = Offset(0f, 0f),
    end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)
)

/**
 * Ends at the right edge but only 80 px down, so the sheen fades near the top of the button.
 */
@Composable
private fun filterBtnGlass(): Brush = Brush.linearGradient(
    colors = listOf(Color.White.copy(alpha = 0.11f), Color.White.copy(alpha = 0.02f), Color.Transparent),
    start = Offset(0f, 0f),
    end = Offset(Float.POSITIVE_INFINITY, 80f)
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HalalTierExplanation() {
    // Kept local, so each instance of this composable has its own open state.
    var showExplanation by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = buildAnnotatedString {
                withStyle(SpanStyle(
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                    textDecoration = TextDecoration.Underline
                )) {
                    append(stringResource(R.string.halal_tier_header_label))
                }
                withStyle(SpanStyle(
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp
                )) {
                    append(" :")
                }
            },
            textAlign = TextAlign.Center
        )

        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = buildAnnotatedString {
                    withStyle(SpanStyle(
                        color = brandDeepTeal,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )) {
                        append(stringResource(R.string.halal_tier_officially_certified))
                    }
                    withStyle(SpanStyle(
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 11.sp
                    )) {
                        append("  ·  ")
                    }
                    withStyle(SpanStyle(
                        color = Color(0xFFE58A07),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )) {
                        append(stringResource(R.string.halal_tier_self_declared))
                    }
                },
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.width(6.dp))

            Box(
                modifier = Modifier
                    .size(16.dp)
                    .background(MaterialTheme.colorScheme.surfaceVariant, CircleShape)
                    .clickable {
                        // Every tap is logged, including repeat opens.
                        FirebaseAnalyticsHelper.logHalalTierExplanationOpened()
                        showExplanation = true
                    },
                contentAlignment = Alignment.Center
            ) {
                // Without font padding the glyph would sit off-centre in the 16 dp circle.
                Text(
                    "?",
                    style = androidx.compose.ui.text.TextStyle(
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        platformStyle = androidx.compose.ui.text.PlatformTextStyle(
                            includeFontPadding = false
                        )
                    )
                )
            }
        }
    }

    // The sheet is composed outside the column so it never takes layout space. Dismissing it
    // resets the flag.
    if (showExplanation) {
        ModalBottomSheet(
            onDismissRequest = { showExplanation = false },
            shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
            containerColor = MaterialTheme.colorScheme.surface
        ) {
            HalalTierExplanationSheet()
        }
    }
}

@Composable
fun RestaurantListScreen(
    viewModel: RestaurantViewModel,
    selectedTab: Int = 0,
    onTabChange: (Int) -> Unit = {},
    onRestaurantClick: (Restaurant) -> Unit = {},
    onFavouriteLoginRequired: () -> Unit = {},
) {
    val restaurants by viewModel.restaurants.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val isLoadingMore by viewModel.isLoadingMore.collectAsState()
    val hasMore by viewModel.hasMore.collectAsState()
    val searchQuery by viewModel.searchQuery.collectAsState()
    val filters by viewModel.filters.collectAsState()
    val cascadingCuisines by viewModel.cascadingCuisines.collectAsState()
    val cascadingCountries by viewModel.cascadingCountries.collectAsState()
    val isLoggedIn by viewModel.isLoggedIn.collectAsState()
    val favouriteIds by viewModel.favouriteIds.collectAsState()
    val avatarUrl by viewModel.avatarUrl.collectAsState()
    val context = LocalContext.current
    var showFilters by remember { mutableStateOf(false) }
    var showAuth by remember { mutableStateOf(false) }
    var showSignOut by remember { mutableStateOf(false) }
    var showProfile by remember { mutableStateOf(false) }

    if (showAuth) {
        AuthScreen(
            onBack = { showAuth = false },
            onSuccess = {
                showAuth = false
                viewModel.loadFavourites()
            }
        )
        // Returning here skips composing the rest of the screen, including the remembered list
        // state, so the scroll position is rebuilt from the top after auth closes. The flags above
        // this point survive.
        return
    }

    if (showProfile) {
        ProfileScreen(
            onSignedOut = { avatarUrl -> showProfile = false; viewModel.updateAvatarUrl(avatarUrl) }
        )
        // Same full-screen swap as auth. Signing out hands back the avatar value so the header
        // updates without a reload.
        return
    }

    // Unlike auth and profile, this dialog overlays the list instead of replacing it, so there is
    // no early return.
    if (showSignOut) {
        AlertDialog(
            onDismissRequest = { showSignOut = false },
            confirmButton = {
                Button(
                    onClick = { viewModel.signOut(); showSignOut = false },
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
                ) { Text("Sign Out") }
            },
            dismissButton = { TextButton(onClick = { showSignOut = false }) { Text("Cancel") } },
            title = {},
            text = {}
        )
    }

    // True if any one of the three filters is set. It drives both the icon tint and the dot badge.
    val filtersActive = filters.cuisine != null || filters.country != null || filters.verificationTier != null
    val listState = rememberLazyListState()

    // Auto-load more when user scrolls near the bottom
    LaunchedEffect(listState.firstVisibleItemIndex, listState.layoutInfo.totalItemsCount) {
        // Nothing is visible while the spinner or empty state replaces the list, so no page is
        // requested then.
        val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull() ?: return@LaunchedEffect
        val totalItems = listState.layoutInfo.totalItemsCount
        // Loads the next page once the last visible row is within five of the end. For example,
        // with 40 items, reaching index 35 triggers it. The three flags stop a second request
        // while one is in flight or when nothing remains.
        if (totalItems > 0 && lastVisible.index >= totalItems - 5 && hasMore && !isLoadingMore && !isLoading) {
            viewModel.loadMoreRestaurants()
        }
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            RendaTecHeader(
                isLoggedIn = isLoggedIn,
                avatarUrl = avatarUrl,
                onProfileClick = { if (isLoggedIn) showProfile = true else showAuth = true },
                onSettingsClick = LocalOnSettingsClick.current
            )

            HalalTierExplanation()

            Spacer(modifier = Modifier.height(8.dp))

            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The outer box is unclipped so the active-filter dot at its top-right corner is
                // not cut off by the inner rounded clip.
                Box(contentAlignment = Alignment.TopStart) {
                    Box(
                        modifier = Modifier
                            .size(BAR_HEIGHT)
                            .clip(RoundedCornerShape(8.dp))
                            .clickable { showFilters = true },
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Layer order matters here: gradient, then glass sheen, then a 1 dp top
                        // highlight, with the icon drawn last so it stays on top.
                        Box(modifier = Modifier.matchParentSize().background(filterBtnGradient()))
                        Box(modifier = Modifier.matchParentSize().background(filterBtnGlass()))
                        Box(modifier = Modifier.align(Alignment.TopCenter).fillMaxWidth().height(1.dp).background(Color.White.copy(alpha = 0.35f)))
                        Icon(imageVector = Icons.Default.FilterList, contentDescription = stringResource(R.string.restaurant_filters_desc), modifier = Modifier.align(Alignment.Center).size(20.dp), tint = if (filtersActive) brandGlowAqua else Color.White.copy(alpha = 0.75f))
                    }
                    // An 8 dp box with a 4 dp corner radius draws as a circle.
                    if (filtersActive) Box(modifier = Modifier.align(Alignment.TopEnd).size(8.dp).background(brandGlowAqua, RoundedCornerShape(4.dp)))
                }

                // The field shows only the view model's query, so each keystroke must round-trip
                // through it.
                BasicTextField(value = searchQuery, onValueChange = { viewModel.onSearchQueryChange(it) },
                    modifier = Modifier.weight(1f).height(BAR_HEIGHT)
                        .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.4f), RoundedCornerShape(8.dp))
                        .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(8.dp)),
                    textStyle = androidx.compose.ui.text.TextStyle(color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp),
                    singleLine = true, cursorBrush = SolidColor(brandBrightAqua),
                    decorationBox = { innerTextField ->
                        Box(modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp), contentAlignment = Alignment.CenterStart) {
                            // The placeholder is drawn before the inner field, so it sits beneath
                            // the cursor and disappears on the first character.
                            if (searchQuery.isEmpty()) Text(stringResource(R.string.restaurant_search_placeholder), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f), fontSize = 14.sp)
                            innerTextField()
                        }
                    })

                // Tab 0 is the list and any other value is the map. Analytics fires only on a real
                // switch, but onTabChange is called either way.
                ViewToggle(selectedTab = selectedTab, onTabSelected = { newTab ->
                    if (newTab != selectedTab) {
                        FirebaseAnalyticsHelper.logHalalViewSwitched(
                            if (selectedTab == 0) "list" else "map",
                            if (newTab == 0) "list" else "map"
                        )
                    }
                    onTabChange(newTab)
                })
            }

            if (restaurants.isNotEmpty()) {
                // The wording depends on whether more pages exist, so the count never presents a
                // partial list as the total.
                val countText = if (hasMore) stringResource(R.string.restaurant_count_more, restaurants.size) else stringResource(R.string.restaurant_count_total, restaurants.size)
                Text(text = countText, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(bottom = 8.dp))
            }

            // The full-screen spinner takes priority over both the empty state and the list.
            if (isLoading) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = brandBrightAqua) }
            } else if (restaurants.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text(stringResource(R.string.restaurant_empty_state), color = themeMuted) }
            } else {
                LazyColumn(
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(restaurants) { restaurant ->
                        val isFav = favouriteIds.contains(restaurant.id)

                        RestaurantListItem(
                            restaurant = restaurant,
                            isFav = isFav,
                            onToggleFav = { viewModel.toggleFavourite(restaurant.id, isLoggedIn, onFavouriteLoginRequired) },
                            onShare = { shareRestaurant(context, restaurant) },
                            onClick = { onRestaurantClick(restaurant) }
                        )
                    }

                    if (isLoadingMore) {
                        item {
                            Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator(color = brandBrightAqua, modifier = Modifier.size(24.dp))
                            }
                        }
                    } else if (!hasMore && restaurants.size > 500) {
                        item {
                            Text(
                                text = stringResource(R.string.restaurant_all_loaded, restaurants.size),
                                color = themeMuted,
                                style = MaterialTheme.typography.bodySmall,
                                modifier = Modifier.fillMaxWidth().padding(16.dp)
                            )
                        }
                    }
                }
            }
        }

        // Placed in the outer box, not the column, so it overlays the list. Drafts go to the view
        // model as they change, while filters take effect only in onApply, after the analytics
        // event.
        FilterDrawer(
            showFilters = showFilters,
            filters = filters,
            cascadingCuisines = cascadingCuisines,
            cascadingCountries = cascadingCountries,
            onApply = {
                FirebaseAnalyticsHelper.logRestaurantFilterApplied(
                    it.cuisine, it.country, it.verificationTier
                )
                viewModel.updateFilters(it)
            },
            onDismiss = { showFilters = false },
            onDraftChange = { cuisine, country, tier -> viewModel.updateDraftFilters(cuisine, country, tier) }
        )
    }
}
