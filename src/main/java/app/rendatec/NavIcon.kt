package app.rendatec

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Sealed class representing the two ways a navigation icon can be given.
 *
 * ## Subclasses
 * - [Drawable]: A drawable resource id.
 * - [Vector]: A Compose `ImageVector`.
 */
sealed class NavIcon {
    /** Resource drawable icon. */
    data class Drawable(val resId: Int) : NavIcon()

    /** Compose ImageVector icon. */
    data class Vector(val imageVector: ImageVector) : NavIcon()
}
