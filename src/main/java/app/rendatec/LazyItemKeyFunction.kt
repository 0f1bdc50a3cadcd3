package app.rendatec

/** Maps a list index to the key of the item at that index. */
class LazyItemKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    fun invoke(index: Int): Any? = key(items[index])

    /**
     * The index arrives boxed; a non-Number throws ClassCastException.
     */
    override operator fun invoke(index: Any?): Any? = invoke((index as Number).toInt())
}
