/*
 * Maps a list index to its item's key through the key lambda.
 */
package app.rendatec

internal class HajjUmrahItemKey(
    private val key: (ListItem) -> Any,
    private val items: List<ListItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
