/*
 * Three optional restaurant filter values, each null unless given.
 */
package app.rendatec

data class RestaurantFilters(
    val cuisine: String? = null,
    val country: String? = null,
    val verificationTier: String? = null
)
