/*
 * Supplies one shared, empty row-scoped lambda so that a card's right-hand slot draws nothing.
 */
package app.rendatec

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object HomeScreenPillarCardSingletons {

    internal val emptyRightContent: @Composable RowScope.() -> Unit = {
    }
}
