/*
 * Renders one row of a lazy restaurant list, showing the restaurant at a given index with its
 * name, optional cuisine and optional distance, followed by a thin divider. The class holds the
 * list, context, coroutine scope, camera state, click callback, search-query state and view model,
 * and its invoke operator is called once per item with the item scope and index. Tapping the row
 * runs a MapSearchRestaurantClick built from those values. The distance comes from
 * viewModel.getDistanceKm, and the label is left out when that returns null.
 */
package app.rendatec

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.rendatec.ui.theme.ThemeLine
import app.rendatec.ui.theme.ThemeMuted
import com.google.maps.android.compose.CameraPositionState
import kotlinx.coroutines.CoroutineScope

/**
 * Creates a single restaurant list item for [LazyColumn].
 *
 * Renders: Row with name+cuisine on left and distance on right, divider.
 * Tapping a row runs [MapSearchRestaurantClick].
 */
class RestaurantListItem(
    private val items: List<Restaurant>,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val cameraPositionState: CameraPositionState,
    private val onRestaurantClick: (Restaurant) -> Unit,
    private val mapSearchQuery: MutableState<String>,
    private val viewModel: RestaurantViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within the bounds of items, or this lookup throws
        // IndexOutOfBoundsException.
        val restaurant = items[index]
        // The handler is rebuilt only when one of the listed keys changes, so recompositions with
        // the same values reuse one instance.
        val onRowClick =
            remember(context, restaurant, coroutineScope, onRestaurantClick, cameraPositionState) {
                MapSearchRestaurantClick(
                    context = context,
                    restaurant = restaurant,
                    coroutineScope = coroutineScope,
                    onRestaurantClick = onRestaurantClick,
                    cameraPositionState = cameraPositionState,
                    mapSearchQuery = mapSearchQuery
                )
            }
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onRowClick)
                    .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column the width left over after the distance label, so
            // long names ellipsize instead of pushing the distance off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = restaurant.name,
                    color = LocalAppColors.current.bodyText,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                val cuisine = restaurant.cuisine
                // A null or blank cuisine skips the second line entirely, so such rows are one
                // line shorter.
                if (cuisine != null && cuisine.isNotBlank()) {
                    Text(
                        text = cuisine,
                        color = ThemeMuted,
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // Distance label, shown only when a distance is available.
            val distanceKm = viewModel.getDistanceKm(restaurant)
            if (distanceKm != null) {
                // Under 1 km the value is shown in whole metres, truncated rather than rounded:
                // 0.4567 km becomes "456 m". Otherwise it is shown in km to one decimal place, so
                // 2.345 km becomes "2.3 km". format uses the default locale, so the decimal
                // separator may be a comma.
                val distanceText = if (distanceKm < 1.0) {
                    "${(distanceKm * 1000).toInt()} m"
                } else {
                    "%.1f".format(distanceKm) + " km"
                }
                Text(
                    text = distanceText,
                    color = LocalAppColors.current.subtleText,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
        // The divider is drawn after every row, including the last one.
        HorizontalDivider(thickness = 0.5.dp, color = ThemeLine)
    }
}
