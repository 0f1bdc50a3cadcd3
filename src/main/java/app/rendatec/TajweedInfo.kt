/*
 * Immutable record of one tajweed rule's name, Arabic form and explanations.
 */
package app.rendatec

data class TajweedInfo(
    val name: String,
    val arabic: String,
    val short: String,
    val detail: String
)
