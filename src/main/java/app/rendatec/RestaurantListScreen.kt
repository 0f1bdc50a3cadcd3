/*
 * Draws the restaurant list screen from the view model's state flows: a header, a halal tier
 * legend, a bar with a filter button, a search field and a view toggle, then the list of
 * restaurants, which loads more pages as you scroll. The auth and profile screens replace the
 * whole screen while their local flags are set. Scrolling to within five items of the end asks the
 * view model for the next page, unless a load is already running or nothing more remains. The
 * filter drawer keeps its own draft choices and sends each draft to the view model so the option
 * lists narrow; filters are committed only through Apply or Clear. Each row is a RestaurantCard
 * that picks a certified or self-declared chip and formats the distance.
 */
package app.rendatec

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.IconButton
import androidx.compose.ui.text.style.TextOverflow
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
import app.rendatec.ui.theme.ThemeMuted

/**
 * One height shared by the square filter button and the search field, so the two line up in the
 * bar row.
 */
private val BAR_HEIGHT = 40.dp

/**
 * Compose resolves infinite offsets to the size of the drawing area, so this gradient runs from
 * the top-left corner to the bottom-right corner of the filter button at any size.
 */
@Composable
private fun filterBtnGradient(): Brush = Brush.linearGradient(
    colors = listOf(Color(0xFF0E7E68), BrandDeepTeal, Color(0xFF041F15)),
    start = Offset(0f, 0f),
    end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)
)

/**
 * A faint white sheen that fades out across the full width but ends 80 pixels down. It is painted
 * over filterBtnGradient to give the button a glass look.
 */
@Composable
private fun filterBtnGlass(): Brush = Brush.linearGradient(
    colors = listOf(Color.White.copy(alpha = 0.11f), Color.White.copy(alpha = 0.02f), Color.Transparent),
    start = Offset(0f, 0f),
    end = Offset(Float.POSITIVE_INFINITY, 80f)
)

/**
 * A legend line and a "?" button that opens a bottom sheet explaining the two tiers. The open flag
 * is local remembered state, so the sheet closes and resets whenever this composable leaves
 * composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HalalTierExplanation() {
    var showExplanation by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Two spans, so only the header label is underlined and the trailing " :" is not.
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
            // The certified and self-declared labels use the same colours as the chips in
            // RestaurantCard and the titles in HalalTierExplanationSheet, so a change to one
            // colour should be made in all three places.
            Text(
                text = buildAnnotatedString {
                    withStyle(SpanStyle(
                        color = BrandDeepTeal,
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

            // The clickable comes after background, so the whole 16 dp circle is the tap target.
            // The analytics event is logged before the sheet is shown.
            Box(
                modifier = Modifier
                    .size(16.dp)
                    .background(MaterialTheme.colorScheme.surfaceVariant, CircleShape)
                    .clickable {
                        FirebaseAnalyticsHelper.logHalalTierExplanationOpened()
                        showExplanation = true
                    },
                contentAlignment = Alignment.Center
            ) {
                // Turning off font padding lets the 9 sp glyph sit centred in the small circle
                // instead of being pushed down by extra font padding.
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

    // The sheet sits outside the Column. A swipe down or a tap outside reaches onDismissRequest
    // and clears the flag.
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

/**
 * Stateless about data: every list, query and filter comes from the view model, and only which
 * overlay or screen is shown is kept here. Tab selection is passed in by the caller and sent back
 * out through onTabChange.
 */
@Composable
fun RestaurantListScreen(
    viewModel: RestaurantViewModel,
    selectedTab: Int = 0,
    onTabChange: (Int) -> Unit = {},
    onRestaurantClick: (Restaurant) -> Unit = {},
    onFavouriteLoginRequired: () -> Unit = {},
) {
    // collectAsState turns each flow into Compose state, so any new emission recomposes the parts
    // of the screen that read it.
    val restaurants by viewModel.restaurants.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val isLoadingMore by viewModel.isLoadingMore.collectAsState()
    val hasMore by viewModel.hasMore.collectAsState()
    val searchQuery by viewModel.searchQuery.collectAsState()
    val filters by viewModel.filters.collectAsState()
    val cascadingCuisines by viewModel.cascadingCuisines.collectAsState()
    val cascadingCountries by viewModel.cascadingCountries.collectAsState()
    // Logged-in state and favourite ids are kept as State objects, because restaurantItems takes
    // them in that form. The logged-in value is also unwrapped for the header.
    val isLoggedInState = viewModel.isLoggedIn.collectAsState()
    val isLoggedIn by isLoggedInState
    val favouriteIdsState = viewModel.favouriteIds.collectAsState()
    val avatarUrl by viewModel.avatarUrl.collectAsState()
    val context = LocalContext.current
    // These flags use remember, not rememberSaveable, so a configuration change resets them to
    // false.
    var showFilters by remember { mutableStateOf(false) }
    var showAuth by remember { mutableStateOf(false) }
    var showSignOut by remember { mutableStateOf(false) }
    var showProfile by remember { mutableStateOf(false) }

    // The early return drops the whole list from composition while the flag is set, including the
    // state remembered below it. Coming back therefore builds a new list state, which starts at
    // the top. After a successful sign-in, favourites are reloaded.
    if (showAuth) {
        AuthScreen(
            onBack = { showAuth = false },
            onAuthSuccess = {
                showAuth = false
                viewModel.loadFavourites()
            }
        )
        return
    }

    if (showProfile) {
        // The profile screen hands back an avatar url when closed, and it is passed to the view
        // model so the header picks it up.
        ProfileScreen(
            onBack = { avatarUrl -> showProfile = false; viewModel.updateAvatarUrl(avatarUrl) }
        )
        return
    }

    // Confirm signs out first and then closes the dialog. The title and text slots are left empty.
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

    // True when any one of the three filters is set. It drives both the icon tint and the small
    // dot badge on the filter button.
    val filtersActive = filters.cuisine != null || filters.country != null || filters.verificationTier != null
    val listState = rememberLazyListState()

    // Auto-load more when user scrolls near the bottom
    LaunchedEffect(listState.firstVisibleItemIndex, listState.layoutInfo.totalItemsCount) {
        // The effect restarts when the first visible index or the total item count changes. If
        // nothing is laid out yet, there is no last visible item and it does nothing.
        val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull() ?: return@LaunchedEffect
        val totalItems = listState.layoutInfo.totalItemsCount
        // Example: with 40 items, a last visible index of 35 meets 35 >= 40 - 5 and loads the next
        // page, while 34 does not. The total counts every LazyColumn item, including a footer item
        // when one is shown.
        if (totalItems > 0 && lastVisible.index >= totalItems - 5 && hasMore && !isLoadingMore && !isLoading) {
            viewModel.loadMoreRestaurants()
        }
    }

    // A Box, so that FilterDrawer, composed after the Column, is drawn over the whole screen.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The avatar opens the profile when signed in and the auth screen otherwise. The
            // settings action comes from the LocalOnSettingsClick composition local.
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
                // The outer Box is not clipped, so the badge dot can sit on the corner of the
                // button. The inner Box is clipped to the rounded shape and stacks the gradient,
                // the sheen, a 1 dp top highlight and the icon.
                Box(contentAlignment = Alignment.TopStart) {
                    Box(
                        modifier = Modifier
                            .size(BAR_HEIGHT)
                            .clip(RoundedCornerShape(8.dp))
                            .clickable { showFilters = true },
                        contentAlignment = Alignment.TopStart
                    ) {
                        Box(modifier = Modifier.matchParentSize().background(filterBtnGradient()))
                        Box(modifier = Modifier.matchParentSize().background(filterBtnGlass()))
                        Box(modifier = Modifier.align(Alignment.TopCenter).fillMaxWidth().height(1.dp).background(Color.White.copy(alpha = 0.35f)))
                        Icon(imageVector = Icons.Default.FilterList, contentDescription = stringResource(R.string.restaurant_filters_desc), modifier = Modifier.align(Alignment.Center).size(20.dp), tint = if (filtersActive) BrandGlowAqua else Color.White.copy(alpha = 0.75f))
                    }
                    // Drawn after the inner Box, so the dot lies on top of the clipped button.
                    if (filtersActive) Box(modifier = Modifier.align(Alignment.TopEnd).size(8.dp).background(BrandGlowAqua, RoundedCornerShape(4.dp)))
                }

                // Every keystroke goes to the view model, and the field shows searchQuery as it
                // comes back from the flow, so the text on screen is always what the view model
                // holds.
                BasicTextField(value = searchQuery, onValueChange = { viewModel.onSearchQueryChange(it) },
                    modifier = Modifier.weight(1f).height(BAR_HEIGHT)
                        .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.4f), RoundedCornerShape(8.dp))
                        .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(8.dp)),
                    textStyle = androidx.compose.ui.text.TextStyle(color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp),
                    singleLine = true, cursorBrush = SolidColor(BrandBrightAqua),
                    decorationBox = { innerTextField ->
                        Box(modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp), contentAlignment = Alignment.CenterStart) {
                            // The placeholder is shown only while the query is empty, and the text
                            // field is drawn over it in the same Box.
                            if (searchQuery.isEmpty()) Text(stringResource(R.string.restaurant_search_placeholder), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f), fontSize = 14.sp)
                            innerTextField()
                        }
                    })

                // The switch is logged only when the tab really changes. Tab 0 is logged as "list"
                // and any other value as "map". onTabChange is still called when the same tab is
                // tapped again.
                ViewToggle(selectedTab = selectedTab, onTabChange = { newTab ->
                    if (newTab != selectedTab) {
                        FirebaseAnalyticsHelper.logHalalViewSwitched(
                            if (selectedTab == 0) "list" else "map",
                            if (newTab == 0) "list" else "map"
                        )
                    }
                    onTabChange(newTab)
                })
            }

            // With more pages pending, the "more" wording is used; otherwise the total wording.
            // Both take the number of items loaded so far.
            if (restaurants.isNotEmpty()) {
                val countText = if (hasMore) stringResource(R.string.restaurant_count_more, restaurants.size) else stringResource(R.string.restaurant_count_total, restaurants.size)
                Text(text = countText, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(bottom = 8.dp))
            }

            // While isLoading is true, the spinner replaces the list even if restaurants are
            // already held. The count text above can still show in that case.
            if (isLoading) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = BrandBrightAqua) }
            } else if (restaurants.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text(stringResource(R.string.restaurant_empty_state), color = ThemeMuted) }
            } else {
                LazyColumn(
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Adds the restaurant rows to the LazyColumn. The footer items below come
                    // after them, so they count toward the total used by the load-more check.
                    restaurantItems(restaurants, viewModel, isLoggedInState, favouriteIdsState, context, onFavouriteLoginRequired, onRestaurantClick)

                    // A footer spinner shows while the next page loads. The end-of-list note shows
                    // only when nothing more remains and more than one page has been loaded, so a
                    // result that fits on a single page gets no footer.
                    if (isLoadingMore) {
                        item {
                            Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator(color = BrandBrightAqua, modifier = Modifier.size(24.dp))
                            }
                        }
                    } else if (!hasMore && restaurants.size > RestaurantRepository.PAGE_SIZE) {
                        item {
                            Text(
                                text = stringResource(R.string.restaurant_all_loaded, restaurants.size),
                                color = ThemeMuted,
                                style = MaterialTheme.typography.bodySmall,
                                modifier = Modifier.fillMaxWidth().padding(16.dp)
                            )
                        }
                    }
                }
            }
        }

        // Always called, but it returns at once while showFilters is false. Apply logs the chosen
        // filters before handing them to the view model. Draft changes are forwarded separately so
        // the cuisine and country lists can narrow.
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

/** Body of the tier explanation sheet: what "officially certified" and "self-declared" mean. */
@Composable
fun HalalTierExplanationSheet() {
    // Reuses the legend's tier labels and their colours, with a description under each.
    Column(
        modifier = Modifier.fillMaxWidth().padding(start = 24.dp, end = 24.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(stringResource(R.string.halal_tier_sheet_title), fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.halal_tier_officially_certified), color = BrandDeepTeal, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.halal_tier_sheet_certified_desc), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        Text(stringResource(R.string.halal_tier_self_declared), color = Color(0xFFE58A07), fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.halal_tier_sheet_self_declared_desc), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
    }
}

/** One list row: name, cuisine, certification or self-declared chip, distance and the favourite heart. */
@Composable
fun RestaurantCard(
    restaurant: Restaurant,
    distanceKm: Double?,
    isFavourite: Boolean,
    isLoggedIn: Boolean,
    onFavouriteClick: () -> Unit,
    onClick: () -> Unit,
) {
    // Card colours come from the LocalAppColors composition local, not from MaterialTheme.
    val colors = LocalAppColors.current
    // Verified means the tier is non-blank and is not "self_declared" in any letter case. Example:
    // null, "" or "SELF_DECLARED" give false, and "verifiable" gives true.
    val verified = !restaurant.verificationTier.isNullOrBlank() && restaurant.verificationTier.lowercase() != "self_declared"
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(colors.cardBg)
            .border(1.dp, colors.glassCardBorder, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(restaurant.name, color = colors.bodyText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            restaurant.cuisine?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = ThemeMuted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // A verified restaurant with a blank certBody also falls through to the
                // self-declared chip, because the certified chip needs a body name to show.
                if (verified && !restaurant.certBody.isNullOrBlank()) {
                    DetailChip(stringResource(R.string.restaurant_card_cert_prefix) + " " + restaurant.certBody, BrandDeepTeal.copy(alpha = 0.10f), BrandDeepTeal, showDot = true)
                } else {
                    DetailChip(stringResource(R.string.restaurant_detail_chip_self_declared), Color(0xFFFFF3E0), Color(0xFFE58A07), showDot = true)
                }
                // Under 1 km the metres are truncated; from 1 km one decimal.
                if (distanceKm != null) {
                    // Example: 0.9996 gives "999 m" and 3.04 gives "3.0 km". String.format uses
                    // the default locale, so some devices show a comma as the decimal separator.
                    Text(
                        if (distanceKm < 1.0) "${(distanceKm * 1000).toInt()} m" else "%.1f".format(distanceKm) + " km",
                        color = colors.subtleText, fontSize = 12.sp
                    )
                }
            }
        }
        // Signed out, the heart stays empty and a tap asks for sign-in (the caller decides).
        IconButton(onClick = onFavouriteClick) {
            // Filled and coloured only when the restaurant is a favourite and the user is signed
            // in.
            Icon(
                imageVector = if (isFavourite && isLoggedIn) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                contentDescription = stringResource(R.string.restaurant_card_favourite),
                tint = if (isFavourite && isLoggedIn) Color(0xFFE0245E) else ThemeMuted
            )
        }
    }
}

/**
 * Filter overlay with draft cuisine, country and tier pickers. Every draft change goes to
 * onDraftChange, so the other pickers narrow; only Apply (or Clear) hands filters to onApply.
 */
@Composable
fun FilterDrawer(
    showFilters: Boolean,
    filters: RestaurantFilters,
    cascadingCuisines: List<String>,
    cascadingCountries: List<String>,
    onApply: (RestaurantFilters) -> Unit,
    onDismiss: () -> Unit,
    onDraftChange: (String?, String?, String?) -> Unit,
) {
    // Because this returns before the remember calls, the drafts leave composition while the
    // drawer is closed. The filters key also resets the drafts if the applied filters change while
    // the drawer is open.
    if (!showFilters) return
    // Drafts start from the applied filters each time the drawer opens.
    var draftCuisine by remember(filters) { mutableStateOf(filters.cuisine) }
    var draftCountry by remember(filters) { mutableStateOf(filters.country) }
    var draftTier by remember(filters) { mutableStateOf(filters.verificationTier) }
    // Runs once each time the drawer opens and reports the starting drafts, so the cascading lists
    // match the applied filters rather than an earlier draft that was never applied.
    LaunchedEffect(Unit) { onDraftChange(draftCuisine, draftCountry, draftTier) }
    // Tier values are the raw strings the view model receives as verificationTier. Only the labels
    // are localised.
    val tiers = listOf(
        "verifiable" to stringResource(R.string.halal_tier_officially_certified),
        "self_declared" to stringResource(R.string.halal_tier_self_declared)
    )

    Box(modifier = Modifier.fillMaxSize()) {
        // The scrim uses its own interaction source and a null indication, so there is no ripple.
        // A tap outside the panel closes the drawer without applying, and the drafts are thrown
        // away.
        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.4f))
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { onDismiss() }
        )
        // The panel is drawn after the scrim, so it sits on top and covers 85% of the width.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(0.85f)
                .background(MaterialTheme.colorScheme.surface)
                .padding(16.dp)
        ) {
            Text(stringResource(R.string.restaurant_filter_title), fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            // weight(1f) together with verticalScroll lets the sections scroll while the Clear and
            // Apply row stays pinned at the bottom.
            Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                // Each picker updates only its own draft, then reports all three drafts in the
                // order cuisine, country, tier.
                FilterSection(stringResource(R.string.restaurant_filter_tier), tiers, draftTier) {
                    draftTier = it; onDraftChange(draftCuisine, draftCountry, draftTier)
                }
                // Countries and cuisines use the same string as value and label, because the
                // cascading lists carry no separate display names.
                FilterSection(stringResource(R.string.restaurant_filter_country), cascadingCountries.map { it to it }, draftCountry) {
                    draftCountry = it; onDraftChange(draftCuisine, draftCountry, draftTier)
                }
                FilterSection(stringResource(R.string.restaurant_filter_cuisine), cascadingCuisines.map { it to it }, draftCuisine) {
                    draftCuisine = it; onDraftChange(draftCuisine, draftCountry, draftTier)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                // Clear resets the drafts, reports all three as null, applies a default
                // RestaurantFilters and closes the drawer, all in one tap.
                TextButton(onClick = {
                    draftCuisine = null; draftCountry = null; draftTier = null
                    onDraftChange(null, null, null)
                    onApply(RestaurantFilters())
                    onDismiss()
                }, modifier = Modifier.weight(1f)) { Text(stringResource(R.string.restaurant_filter_clear)) }
                // The arguments are positional, in the order cuisine, country, tier, the same
                // order onDraftChange uses.
                Button(
                    onClick = { onApply(RestaurantFilters(draftCuisine, draftCountry, draftTier)); onDismiss() },
                    colors = ButtonDefaults.buttonColors(containerColor = BrandDeepTeal),
                    modifier = Modifier.weight(1f)
                ) { Text(stringResource(R.string.restaurant_filter_apply)) }
            }
        }
    }
}

/** One picker of the filter drawer; tapping the selected option again clears it. */
@Composable
private fun FilterSection(title: String, options: List<Pair<String, String>>, selected: String?, onSelect: (String?) -> Unit) {
    // The section heading. The options below have no container of their own, so they stack in the
    // caller's scrolling Column.
    Text(title, fontSize = 12.sp, fontWeight = FontWeight.Bold, color = ThemeMuted, modifier = Modifier.padding(top = 12.dp, bottom = 4.dp))
    // Each pair is (value, label), and selection is matched on value. If two options share a
    // value, both are highlighted together.
    options.forEach { (value, label) ->
        val isSelected = value == selected
        // The 2 dp outer padding and the clip set the highlight shape and the tap area. The inner
        // padding after clickable gives the label room inside the highlight.
        Text(
            text = label,
            color = if (isSelected) Color.White else MaterialTheme.colorScheme.onSurface,
            fontSize = 14.sp,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 2.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(if (isSelected) BrandDeepTeal else Color.Transparent)
                .clickable { onSelect(if (isSelected) null else value) }
                .padding(horizontal = 10.dp, vertical = 8.dp)
        )
    }
}
