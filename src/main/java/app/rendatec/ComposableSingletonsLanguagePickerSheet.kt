package app.rendatec

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$LanguagePickerSheetKt` {

    /**
     * Uses the library's default drag handle look and size.
     */
    internal val `lambda$-1950585319`: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle()
    }
}
