/*
 * Draws a two-button toggle that switches between a list view and a map view. The caller owns the
 * selected index and receives 0 or 1 through onTabChange. The toggle keeps no state, so its
 * highlight moves only when the caller passes the new index back.
 */
package app.rendatec

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun ViewToggle(selectedTab: Int, onTabChange: (Int) -> Unit) {
    // Clipping comes before background so the fill follows the 8 dp rounded corners, and the 2 dp
    // padding leaves a thin rim around the buttons.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Index 0 is the list button: when selected it fills with BrandDeepTeal and its icon turns
        // white, otherwise it blends into the container.
        IconButton(
            onClick = { onTabChange(0) },
            modifier = Modifier
                .clip(RoundedCornerShape(6.dp))
                .background(if (selectedTab == 0) BrandDeepTeal else MaterialTheme.colorScheme.surfaceVariant)
                .size(36.dp)
        ) {
            Icon(
                Icons.Default.List, "List",
                tint = if (selectedTab == 0) Color.White else MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // Index 1 mirrors this for the map; a selectedTab other than 0 or 1 highlights neither
        // button.
        IconButton(
            onClick = { onTabChange(1) },
            modifier = Modifier
                .clip(RoundedCornerShape(6.dp))
                .background(if (selectedTab == 1) BrandDeepTeal else MaterialTheme.colorScheme.surfaceVariant)
                .size(36.dp)
        ) {
            Icon(
                Icons.Default.LocationOn, "Map",
                tint = if (selectedTab == 1) Color.White else MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
