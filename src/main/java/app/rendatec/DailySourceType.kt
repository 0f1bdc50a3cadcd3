/*
 * Three entry sources; DailyInspirationData defaults its sourceType to QURAN.
 */
package app.rendatec

enum class DailySourceType {
    QURAN, BUKHARI, MUSLIM
}
