/*
 * Reads the item at the index, so an out-of-range index throws, then returns null.
 */
package app.rendatec

class HadithBookListItemContentType(private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? { items[index]; return null }
}
