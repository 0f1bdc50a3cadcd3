/*
 * Holds one numbered step: the title, description and details resource ids are required, while the
 * text, extra resources and prayers are optional.
 */
package app.rendatec

data class SalatStep(
    val num: Int,
    val titleRes: Int,
    val ob: ObType,
    val descRes: Int,
    val arabic: String? = null,
    val roman: String? = null,
    val meaningRes: Int? = null,
    val noteRes: Int? = null,
    val pillRes: Int? = null,
    val detailsRes: Int,
    val prayers: List<PrayerNiyyah>? = null,
)
