/*
 * Holds one shared lambda that draws Material 3's default bottom-sheet drag handle; the opt-in is
 * required because that API is experimental.
 */
package app.rendatec

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable

@OptIn(ExperimentalMaterial3Api::class)
internal object LanguagePickerSheetSingletons {

    internal val dragHandle: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle()
    }
}
