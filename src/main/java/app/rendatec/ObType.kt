/*
 * Declares four constants with no properties, ordered FARDHU, SUNNAH, RUKUN, WAJIB.
 */
package app.rendatec

enum class ObType {
    FARDHU,
    SUNNAH,
    RUKUN,
    WAJIB,
}
