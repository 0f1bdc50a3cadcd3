/*
 * Renders one row of a book's detail list by showing the HadithItem at the index as a card. Its
 * share action logs an analytics event with the source, book and hadith numbers, then writes a
 * ShareData.Hadith into the shared state holder.
 */
package app.rendatec

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class HadithBookDetailItemContent(
    private val items: List<Any>,
    private val context: Context,
    private val sourceName: String,
    private val book: HadithBook,
    private val shareData: MutableState<ShareData?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, and the item there must be a HadithItem or the cast
        // throws. The reference built below reads, for hadith 7 in a book named Faith, as "#7  ·
        // Faith".
        val hadith = items[index] as HadithItem
        HadithItemCard(hadith = hadith, onShare = {
            FirebaseAnalyticsHelper.logHadithShared(context, sourceName, book.number, hadith.number)
            shareData.value = ShareData.Hadith(
                arabicText = hadith.arabicText,
                englishText = hadith.englishText,
                source = sourceName,
                hadithRef = "#${hadith.number}  ·  ${book.name}"
            )
        })
    }
}
