/*
 * Renders one row of the book list by casting the item at the index to HadithBook. Clicking the
 * card passes that book to onBookClick.
 */
package app.rendatec

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class HadithBookListItemContent(
    private val items: List<Any>,
    private val onBookClick: (HadithBook) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val book = items[index] as HadithBook
        HadithBookCard(book = book, onClick = { onBookClick(book) })
    }
}
