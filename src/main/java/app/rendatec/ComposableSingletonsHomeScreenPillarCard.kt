package app.rendatec

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object HomeScreenPillarCardSingletons {

    /**
     * Renders nothing; whatever row slot it fills stays empty.
     */
    internal val `lambda$-476383909`: @Composable RowScope.() -> Unit = {
    }
}
