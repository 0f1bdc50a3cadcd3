/*
 * Runs the Halal tab from four pieces of local state: which view is shown, the picked restaurant,
 * a stacked-pin group from the map, and whether sign-in is open. Sign-in is checked first and
 * returns early, so it replaces the whole tab. Otherwise the list or map fills a Box, and the
 * stack sheet and then the detail are layered over it, so the detail draws above the sheet. The
 * file also defines aquaScrollbar, a draw modifier that sizes and places a thumb from a
 * ScrollState.
 */
package app.rendatec

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The Halal tab: the list (0) or the map (1) with the toggle between them, the detail of a picked
 * restaurant, the sheet of a stacked map pin, and sign-in when a signed-out user taps a heart.
 */
@Composable
fun HalalScreen(viewModel: RestaurantViewModel) {
    // Only this value uses rememberSaveable, so the list or map choice survives a configuration
    // change. 0 means the list, and any other value shows the map.
    var view by rememberSaveable { mutableIntStateOf(0) }
    // These use plain remember, so after a configuration change the detail, the sheet and sign-in
    // all come back closed.
    var selected by remember { mutableStateOf<Restaurant?>(null) }
    var stackGroup by remember { mutableStateOf<List<RestaurantClusterItem>?>(null) }
    var showAuth by remember { mutableStateOf(false) }

    // The first open loads the list; searches and filter changes reload it later.
    LaunchedEffect(Unit) { if (viewModel.restaurants.value.isEmpty()) viewModel.loadRestaurants() }

    if (showAuth) {
        // On success, favourites are reloaded so the hearts reflect the newly signed-in user; the
        // detail that asked for sign-in is not reopened.
        AuthScreen(
            onBack = { showAuth = false },
            onAuthSuccess = { showAuth = false; viewModel.loadFavourites() }
        )
        return
    }

    Box(modifier = Modifier.fillMaxSize()) {
        if (view == 0) {
            RestaurantListScreen(
                viewModel = viewModel,
                selectedTab = 0,
                onTabChange = { view = it },
                onRestaurantClick = { selected = it },
                onFavouriteLoginRequired = { showAuth = true },
            )
        } else {
            MapScreen(
                viewModel = viewModel,
                selectedTab = 1,
                onTabChange = { view = it },
                onRestaurantClick = { selected = it },
                onStackGroupSelected = { stackGroup = it },
            )
        }
        // A pick from the sheet clears the group before setting selected, so the sheet closes as
        // the detail opens.
        stackGroup?.let { group ->
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
                StackGroupBottomSheet(
                    group = group,
                    onRestaurantClick = { stackGroup = null; selected = it },
                    onDismiss = { stackGroup = null },
                )
            }
        }
        // onLoginRequired clears selected before raising showAuth, so returning from sign-in lands
        // on the plain list or map.
        selected?.let { restaurant ->
            RestaurantDetailScreen(
                restaurant = restaurant,
                viewModel = viewModel,
                onDismiss = { selected = null },
                onLoginRequired = { selected = null; showAuth = true },
            )
        }
    }
}

/** A thin aqua scroll thumb drawn over the content, inside the given top and bottom insets. */
fun Modifier.aquaScrollbar(state: ScrollState, topPadding: Dp, bottomPadding: Dp): Modifier = drawWithContent {
    // The content is drawn first so the thumb is painted over it.
    drawContent()
    // Nothing to draw when everything fits.
    if (state.maxValue <= 0 || state.maxValue == Int.MAX_VALUE) return@drawWithContent
    val top = topPadding.toPx()
    // The track is the height left after both insets; the thumb moves only inside it.
    val track = size.height - top - bottomPadding.toPx()
    if (track <= 0f) return@drawWithContent
    val viewport = size.height
    // The thumb's share of the track equals the visible share of the content, with a 24.dp
    // minimum. Example: height 1000px, no insets, maxValue 3000 gives 1000×1000/4000 = 250px.
    val thumb = (track * viewport / (viewport + state.maxValue)).coerceAtLeast(24.dp.toPx())
    // The scroll fraction maps onto the track's free space. Continuing the example, value 1500 of
    // 3000 puts y at 750×0.5 = 375px.
    val y = top + (track - thumb) * state.value / state.maxValue
    val w = 3.dp.toPx()
    // The thumb is 3.dp wide, sits 4.dp in from the right edge and has fully rounded ends.
    drawRoundRect(
        color = BrandBrightAqua.copy(alpha = 0.7f),
        topLeft = Offset(size.width - w - 4.dp.toPx(), y),
        size = Size(w, thumb),
        cornerRadius = CornerRadius(w / 2, w / 2)
    )
}
