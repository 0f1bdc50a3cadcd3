/*
 * Defines PrayerTab with exactly two constants, ANALYTICS and TRACKER.
 */
package app.rendatec

enum class PrayerTab { ANALYTICS, TRACKER }
