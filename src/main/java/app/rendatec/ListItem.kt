package app.rendatec

/**
 * List row: a section header (subtitle optional, empty by default) or one step.
 */
internal sealed interface ListItem {
    data class Header(val title: String, val subtitle: String = "") : ListItem
    data class Step(val step: PilgrimStep) : ListItem
}
