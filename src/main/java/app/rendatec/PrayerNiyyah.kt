/*
 * Holds one prayer's niyyah: resource IDs, rakat count, two text forms.
 */
package app.rendatec

data class PrayerNiyyah(
    val nameRes: Int,
    val rakatCount: Int,
    val arabic: String,
    val roman: String,
    val meaningRes: Int,
)
