package app.rendatec

internal class HajjUmrahItemKey(
    private val key: Function1<ListItem, Any>,
    private val items: List<ListItem>,
) : Function1<Int, Any> {
    /**
     * Maps an index to its item's key; index must lie within items.
     */
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
