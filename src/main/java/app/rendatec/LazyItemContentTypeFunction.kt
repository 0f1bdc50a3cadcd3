package app.rendatec

/** Maps a list index to the content type of the item at that index. */
class LazyItemContentTypeFunction(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Any?, Any?> {
    /**
     * The index arrives boxed; a non-Number throws, and an out-of-range index fails in items[p1].
     */
    override operator fun invoke(p1: Any?): Any? = invoke((p1 as Number).toInt())

    operator fun invoke(p1: Int): Any? = contentType(items[p1])
}
