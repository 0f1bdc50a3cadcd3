package app.rendatec

/**
 * File-private list row: a section header (subtitle optional, empty by default) or one step.
 */
private sealed interface ListItem {
    data class Header(val title: String, val subtitle: String = "") : ListItem
    data class Step(val step: PStep) : ListItem
}
