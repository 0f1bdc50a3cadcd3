/*
 * Turns an item content-type function into one taking the list index.
 */
package app.rendatec

class ItemsContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : ((Int) -> Any?) {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
