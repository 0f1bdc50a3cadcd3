package app.rendatec

/** Bottom navigation item descriptor. */
internal data class NavItem(
    val icon: NavIcon,
    val label: String,
    val index: Int,
)
