package app.rendatec

/**
 * A single day token in the Islamic Calendar row.
 */
data class SunnahPill(
    val gregLabel  : String,
    val hijriShort : String,
    val isFuture   : Boolean,
    val isToday    : Boolean
)
