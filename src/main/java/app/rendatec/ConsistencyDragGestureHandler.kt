/*
 * Maps a horizontal drag to the nearest index of last30Regular and writes it into touchedIndex
 * while the finger moves. The index is cleared to null when the drag ends or is cancelled.
 */
package app.rendatec

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.roundToInt

internal class ConsistencyDragGestureHandler(
    private val last30Regular: List<Int>,
    private val touchedIndex: MutableState<Int?>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Example: width 300 px, 30 entries, x = 150 gives 0.5 × 29 = 14.5, which rounds to 15.
        // coerceIn clamps drags past either edge, and an empty list makes the upper bound -1,
        // which throws.
        detectDragGestures(
            onDragStart = { offset ->
                touchedIndex.value = ((offset.x / size.width) * (last30Regular.size - 1))
                    .roundToInt()
                    .coerceIn(0, last30Regular.size - 1)
            },
            onDragEnd = { touchedIndex.value = null },
            onDragCancel = { touchedIndex.value = null },
            onDrag = { change, _ ->
                touchedIndex.value = ((change.position.x / size.width) * (last30Regular.size - 1))
                    .roundToInt()
                    .coerceIn(0, last30Regular.size - 1)
            },
        )
    }
}
