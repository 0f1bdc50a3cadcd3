package app.rendatec

// Content type for list items: always null
private val ItemsNullContentType: (Any) -> Any? = { _: Any -> null }
