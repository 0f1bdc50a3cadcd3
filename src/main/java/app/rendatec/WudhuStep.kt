/*
 * Holds one numbered step's display data: string resource IDs, an ObType, a repeat count that
 * defaults to 1, and optional arabic and roman text.
 */
package app.rendatec

import androidx.annotation.StringRes

data class WudhuStep(
    val num: Int,
    @StringRes val titleRes: Int,
    val ob: ObType,
    val reps: Int = 1,
    @StringRes val descRes: Int,
    val arabic: String? = null,
    val roman: String? = null,
    @StringRes val meaningRes: Int? = null,
    @StringRes val noteRes: Int? = null,
    @StringRes val detailsRes: Int
)
