/*
 * Handles a click by storing its surah in the shared selectedSurah state, replacing any earlier
 * selection.
 */
package app.rendatec

import androidx.compose.runtime.MutableState

internal class SurahSelectAction(
    private val surah: SurahInfo,
    private val selectedSurah: MutableState<SurahInfo?>,
) : (() -> Unit) {
    override fun invoke() {
        selectedSurah.value = surah
    }
}
