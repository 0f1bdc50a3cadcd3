package app.rendatec

/**
 * One display entry; isFuture and isToday are independent flags, so both may be false.
 */
data class HaramPill(val gregLabel: String, val reason: String, val isFuture: Boolean, val isToday: Boolean)
