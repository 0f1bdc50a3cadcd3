/*
 * Turns an item key function into one taking the list index.
 */
package app.rendatec

class ItemsKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : ((Int) -> Any) {
    override fun invoke(index: Int): Any = key(items[index])
}
