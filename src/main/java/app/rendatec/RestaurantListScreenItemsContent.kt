/*
 * Adds one lazy-list row per restaurant and builds each card's callbacks. The favourite handler
 * toggles the favourite through the view model when logged in, and otherwise calls the
 * login-required callback. The row click logs a view event tagged "list" before passing the
 * restaurant on.
 */
package app.rendatec

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

/** Restaurant rows of the list screen; the login state is read again when the favourite button is tapped. */
internal fun LazyListScope.restaurantItems(
    restaurants: List<Restaurant>,
    viewModel: RestaurantViewModel,
    isLoggedInState: State<Boolean>,
    favouriteIdsState: State<Set<Long>>,
    context: Context,
    onFavouriteLoginRequired: () -> Unit,
    onRestaurantClick: (Restaurant) -> Unit,
) {
    // Keying by id keeps each row's remembered values with its restaurant when the list reorders;
    // ids must be unique or the lazy list throws.
    items(restaurants, key = { it.id }) { restaurant ->
        val distanceKm = viewModel.getDistanceKm(restaurant)
        val isFavourite = favouriteIdsState.value.contains(restaurant.id)
        val isLoggedIn = isLoggedInState.value
        val onFavouriteClick: () -> Unit =
            remember(isLoggedInState, viewModel, restaurant, onFavouriteLoginRequired) {
                {
                    if (isLoggedInState.value) {
                        viewModel.toggleFavourite(restaurant.id)
                    } else {
                        onFavouriteLoginRequired()
                    }
                }
            }
        // Remembered per context, restaurant and callback, so the lambda is rebuilt only when one
        // of them changes.
        val onClick: () -> Unit = remember(context, restaurant, onRestaurantClick) {
            {
                FirebaseAnalyticsHelper.logRestaurantViewed(
                    context,
                    restaurant.name,
                    restaurant.id.toString(),
                    "list"
                )
                onRestaurantClick(restaurant)
            }
        }
        RestaurantCard(restaurant, distanceKm, isFavourite, isLoggedIn, onFavouriteClick, onClick)
    }
}
