/*
 * Stores the clicked item's step in selectedStep; a non-Step item makes the cast throw.
 */
package app.rendatec

import androidx.compose.runtime.MutableState

internal class HajjUmrahStepClick(
    private val item: ListItem,
    private val selectedStep: MutableState<PilgrimStep?>,
) : () -> Unit {
    override fun invoke() { selectedStep.value = (item as ListItem.Step).step }
}
