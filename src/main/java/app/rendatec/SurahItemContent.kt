/*
 * Renders one surah row of a lazy list. It casts the item at the index to SurahInfo and gives
 * SurahItem a remembered click action that selects that surah.
 */
package app.rendatec

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class SurahItemContent(
    private val items: List<*>,
    private val selectedSurah: MutableState<SurahInfo?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val surah = items[index] as SurahInfo
        SurahItem(
            surah = surah,
            onClick = remember(surah) {
                // Rebuilt only when the surah changes; selectedSurah is written on click, not read
                // here.
                SurahSelectAction(
                    surah = surah,
                    selectedSurah = selectedSurah,
                )
            },
        )
    }
}
