/*
 * Bundles a source's icon, its label and three Glance colours used to style it.
 */
package app.rendatec

import androidx.glance.unit.ColorProvider

data class SourceStyle(
    val icon: String,
    val label: String,
    val badgeBg: ColorProvider,
    val badgeText: ColorProvider,
    val refColor: ColorProvider
)
