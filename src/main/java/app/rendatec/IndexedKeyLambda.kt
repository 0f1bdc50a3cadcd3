/*
 * Turns an (index, item) key function into an index-only one.
 */
package app.rendatec

class IndexedKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<*>,
) : ((Int) -> Any) {
    override fun invoke(index: Int): Any = key(index, items[index])
}
