/*
 * Turns the loaded raw bitmaps into map marker icons, keeping the same status strings as keys, and
 * builds the uncertified icon if it is not yet set.
 */
package app.rendatec

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import kotlinx.coroutines.CoroutineScope

internal class RawBitmapsToMarkerIconsEffect(
    private val rawBitmapsState: MutableState<Map<String, Bitmap>>,
    private val markerIconsState: MutableState<Map<String, BitmapDescriptor>>,
    private val uncertifiedIconState: MutableState<BitmapDescriptor?>,
) : suspend (CoroutineScope, GoogleMap) -> Unit {
    override suspend fun invoke(
        scope: CoroutineScope,
        googleMap: GoogleMap,
    ) {
        val raw = rawBitmapsState.value
        // Converts only when bitmaps exist and no icons have been built yet, so later runs keep
        // the existing icons; an empty raw map leaves the icons empty.
        if (raw.isNotEmpty() && markerIconsState.value.isEmpty()) {
            markerIconsState.value =
                raw.map { (status, bmp) -> status to buildCircleMarkerDescriptor(bmp, 80) }.toMap()
        }
        if (uncertifiedIconState.value == null) {
            uncertifiedIconState.value = buildUncertifiedDescriptor()
        }
    }
}
