/*
 * Gives every item a null content type, whatever the item is.
 */
package app.rendatec

private class QuranJourneyItemContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index]?.let { null }
}
