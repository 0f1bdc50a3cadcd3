/*
 * Adapts a per-item content-type function to lookup by list index.
 */
package app.rendatec

private class ItemsIndexedContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
