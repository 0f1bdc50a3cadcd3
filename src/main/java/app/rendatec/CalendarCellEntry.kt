package app.rendatec

// A cell of the calendar grid: either a logged day or an empty padding cell.
sealed class CalendarCellEntry {
    data class Day(val log: ConsolidatedDayLog) : CalendarCellEntry()
    /**
     * Padding carries no data, so one shared instance serves every empty cell.
     */
    object Padding : CalendarCellEntry()
}
