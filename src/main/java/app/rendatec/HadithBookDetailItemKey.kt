/*
 * Builds a row key by passing the index and its item to the supplied key function.
 */
package app.rendatec

class HadithBookDetailItemKey(private val key: (Int, Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
