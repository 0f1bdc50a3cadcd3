package app.rendatec

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$KhatamHistoryScreenKt` {

    /**
     * A fixed 16.dp gap emitted as its own list item, not as padding on a neighbouring item.
     */
    internal val `lambda$429984146`: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.height(16.dp)
        )
    }

    /**
     * "Back" is what screen readers announce for this icon.
     */
    internal val `lambda$599687424`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Back",
            tint = BrandDeepTeal
        )
    }
}
