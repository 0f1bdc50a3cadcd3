/*
 * Renders one row of the pilgrimage lazy list, chosen from items by index. Headers become section
 * cards, and steps become clickable step cards followed by a short connector line.
 */
package app.rendatec

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.HajjUmrahItemContent(
    items: List<ListItem>,
    index: Int,
    selectedStep: MutableState<PilgrimStep?>,
) {
    val item = items[index]
    when (item) {
        is ListItem.Header -> SectionHeaderCard(item)
        is ListItem.Step -> {
            val step = item.step
            // Keyed on item, so the same click handler is kept across recompositions until the
            // row's item changes. Clicking writes this step into selectedStep.
            val onClick = remember(item) { HajjUmrahStepClick(item, selectedStep) }
            PilgrimStepCard(step, onClick)
            // Short connector line below each step card
            Box(
                modifier =
                    Modifier.padding(start = 20.dp)
                        .width(1.5.dp)
                        .height(8.dp)
                        .background(BrandBrightAqua.copy(alpha = 0.4f))
            )
        }
    }
}
