/*
 * Recomputes the cascading filter choices from the current draft selections. Cuisines are narrowed
 * by the draft country and tier, and countries are narrowed by the draft cuisine and tier.
 */
package app.rendatec

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class RefreshCascadingFiltersEffect(
    private val repository: RestaurantRepository,
    private val draftCountry: String?,
    private val draftTier: String?,
    private val draftCuisine: String?,
    private val allCuisinesState: MutableState<List<String>>,
    private val cascadingCuisinesState: MutableState<List<String>>,
    private val allCountriesState: MutableState<List<String>>,
    private val cascadingCountriesState: MutableState<List<String>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val cuisines = repository.getDistinctCuisinesFiltered(draftCountry, draftTier)
        val countries = repository.getDistinctCountriesFiltered(draftCuisine, draftTier)
        // An empty filtered result falls back to the full list held in state, so a draft
        // combination that matches nothing shows every option rather than none.
        cascadingCuisinesState.value = cuisines.ifEmpty { allCuisinesState.value }
        cascadingCountriesState.value = countries.ifEmpty { allCountriesState.value }
    }
}
