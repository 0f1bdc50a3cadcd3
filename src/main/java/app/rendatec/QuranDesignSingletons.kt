/*
 * Holds one fixed semibold text label as a reusable composable.
 */
package app.rendatec

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * The RowScope receiver fits row-based content slots, such as a Material3 button's.
 */
internal val quranDesignGotItLabel : @Composable RowScope.() -> Unit = @Composable {
    Text("Got it", fontWeight = FontWeight.SemiBold)
}
