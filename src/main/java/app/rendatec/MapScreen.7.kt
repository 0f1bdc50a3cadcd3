package app.rendatec

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Click helpers for the stack group bottom sheet.
private fun logAndSelectRestaurant(context: Context, restaurant: Restaurant, onSelect: (Restaurant) -> Unit) {
    // The view is logged before the selection callback runs.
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
    // Counts of 100 or more show "99+", so the label is never longer than three characters; zero
    // or negative counts are shown as they are.
    val label = if (count >= 100) "99+" else count.toString()
    Box(contentAlignment = Alignment.Center) {
        // Box draws children in order, so this 50dp translucent halo sits behind the solid circle.
        Box(
            modifier = Modifier
                .size(50.dp)
                .background(brandDeepTeal.copy(alpha = 0.25f), CircleShape)
        )
        Box(
            modifier = Modifier
                .size(40.dp)
                .background(brandDeepTeal, CircleShape)
                .border(2.dp, brandGlowAqua, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // From 10 upward the font drops from 13sp to 11sp, so longer labels use the smaller
            // size inside the 40dp circle.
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
