/*
 * Holds one prayer's name, time string and completed, current and unlocked flags, with the last
 * two defaulting to false.
 */
package app.rendatec

data class WidgetPrayerEntry(
  val name: String,
  val time: String,
  val completed: Boolean,
  val isCurrent: Boolean = false,
  val isUnlocked: Boolean = false,
)
