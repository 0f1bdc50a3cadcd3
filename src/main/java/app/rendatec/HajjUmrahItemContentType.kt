package app.rendatec

internal class HajjUmrahItemContentType(
    private val contentType: Function1<ListItem, Any?>,
    private val items: List<ListItem>,
) : Function1<Int, Any?> {
    /**
     * Maps an index to its item's content type; index must lie within items.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
