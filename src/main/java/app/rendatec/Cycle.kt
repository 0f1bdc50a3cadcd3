/*
 * Carries one cycle's date strings and day counts; cycleLength may be null.
 */
package app.rendatec

data class Cycle(
    val startDate: String,
    val endDate: String,
    val haidhDuration: Int,
    val cycleLength: Int?
)
