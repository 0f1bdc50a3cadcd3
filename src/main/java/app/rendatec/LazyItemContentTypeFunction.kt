package app.rendatec

/** Maps a list index to the content type of the item at that index. */
class LazyItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    /**
     * The index arrives boxed; a non-Number throws, and an out-of-range index fails in items[index].
     */
    override operator fun invoke(index: Any?): Any? = invoke((index as Number).toInt())

    operator fun invoke(index: Int): Any? = contentType(items[index])
}
