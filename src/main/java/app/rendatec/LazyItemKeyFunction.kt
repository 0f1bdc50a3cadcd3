package app.rendatec

/** Maps a list index to the key of the item at that index. */
class LazyItemKeyFunction(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Any?, Any?> {
    fun invoke(p1: Int): Any? = key(items[p1])

    /**
     * The index arrives boxed; a non-Number throws ClassCastException.
     */
    override operator fun invoke(p1: Any?): Any? = invoke((p1 as Number).toInt())
}
