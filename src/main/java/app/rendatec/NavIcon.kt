package app.rendatec

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Sealed class representing the two ways a navigation icon can be given.
 *
 * ## What is a sealed class?
 * A class with a fixed set of subclasses known at compile time. The compiler knows
 * exactly which subclasses exist, so `when` expressions are exhaustive without `else`.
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
