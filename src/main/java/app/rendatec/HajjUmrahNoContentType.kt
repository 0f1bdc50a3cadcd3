package app.rendatec

// Default content type for lazy list items: none.
internal object HajjUmrahNoContentType : (Any?) -> Nothing? {
    /**
     * A null content type puts every item in one compatible reuse group.
     */
    override fun invoke(item: Any?): Nothing? = null
}
