package app.rendatec

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

// Marker for a cluster item: the logo of the restaurant's certification body in a
// bordered circle, or an empty box when no logo is loaded for that body.
@Composable
private fun clusterMarker(item: RestaurantClusterItem, logos: MutableState<Map<String, Bitmap>>) {
    // Upper-casing and trimming make "abc " and "ABC" find the same logo. A null certBody stays
    // null.
    val code = item.restaurant.certBody?.uppercase()?.trim()
    // A null or blank code skips the lookup, so no logo is drawn.
    val logo = if (code.isNullOrEmpty()) null else logos.value[code]
    // The outer box is always 40dp, whether or not a logo is drawn.
    Box(Modifier.size(40.dp), contentAlignment = Alignment.Center) {
        if (logo != null) {
            Box(
                Modifier.size(40.dp)
                    .background(Color.White, CircleShape)
                    .border(1.5.dp, Color(0xFFDDDDDD), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // 40dp minus 10dp gives a 30dp logo, leaving a 5dp white margin on each side
                // inside the bordered circle.
                Image(logo.asImageBitmap(), contentDescription = code,
                    Modifier.size(40.dp - 10.dp).clip(CircleShape), contentScale = ContentScale.Fit)
            }
        } else Box(Modifier.size(0.dp))
    }
}

@Composable
fun mapOverlayContent(show: State<Boolean>, hdb: State<Map<String, Boolean>>, tabIndex: State<Int>, userStatuses: State<MutableMap<String, String>>) {
    Box(Modifier.size(48.dp), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) { drawMapOverlay(show, hdb, tabIndex, userStatuses, this) }
    }
}
