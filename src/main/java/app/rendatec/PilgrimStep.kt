/*
 * Holds one numbered step with its Ob value. The optional text fields default to null, and details
 * defaults to an empty string.
 */
package app.rendatec

internal data class PilgrimStep(
    val num: Int,
    val title: String,
    val desc: String,
    val ob: Ob,
    val arabic: String? = null, val roman: String? = null,
    val pill: String? = null,   val pillAmber: Boolean = false,
    val note: String? = null,
    val location: String? = null,
    val date: String? = null,
    val details: String = "",
)
