/*
 * Derives each item key by passing its index and item to the supplied function.
 */
package app.rendatec

private class QuranJourneyItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
