package app.rendatec

/**
 * Index-based content-type function that gives every item the same null type.
 */
class IndexedNullContentType(
    private val items: List<*>,
) : ((Int) -> Any?) {
    // The item is still looked up, so an out-of-range index fails here; the content type is always null.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
