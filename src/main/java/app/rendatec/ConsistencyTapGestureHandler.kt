/*
 * Sets touchedIndex to the last30Regular entry nearest a tap's x position, scaled across the width
 * like the drag handler. Unlike that handler, it never clears the index back to null.
 */
package app.rendatec

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.roundToInt

internal class ConsistencyTapGestureHandler(
    private val last30Regular: List<Int>,
    private val touchedIndex: MutableState<Int?>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = { offset ->
                touchedIndex.value = ((offset.x / size.width) * (last30Regular.size - 1))
                    .roundToInt()
                    .coerceIn(0, last30Regular.size - 1)
            },
        )
    }
}
