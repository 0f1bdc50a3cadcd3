/*
 * Turns a per-item content-type lambda into an index-based lookup over items.
 */
package app.rendatec

internal class HajjUmrahItemContentType(
    private val contentType: (ListItem) -> Any?,
    private val items: List<ListItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
