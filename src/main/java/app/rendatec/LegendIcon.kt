/*
 * Enumerates the six kinds of icon used in a legend.
 */
package app.rendatec

internal enum class LegendIcon { ALL_PRAYERS, PARTIAL, FASTED, SUNNAH, TODAY, HAIDH }
