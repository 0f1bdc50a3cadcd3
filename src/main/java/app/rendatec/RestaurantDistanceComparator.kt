package app.rendatec

/**
 * Compares two [Restaurant] objects by their squared distance from a center point.
 *
 * ## What it does
 * Uses the Pythagorean theorem on raw latitude/longitude values to get a
 * straight-line distance.
 *
 * ## Formula
 * ```
 * distance² = (lat1 - lat2)² + (lng1 - lng2)²
 * ```
 *
 * ## sqrt skipping
 * `sqrt()` is skipped because it's monotonic — if `a² < b²`, then `a < b`.
 *
 * ## What beginners should know
 * - Squared distances are valid for **comparison only**, never use them as an actual distance.
 * - Both restaurants must have non-null coordinates.
 */
class RestaurantDistanceComparator(val centerLat: Double, val centerLng: Double) : Comparator<Restaurant> {
    override fun compare(a: Restaurant, b: Restaurant): Int {
        // A null coordinate throws NullPointerException here, so both restaurants need lat and lng
        // set before sorting.
        val aLat = a.lat!!
        val aLng = a.lng!!
        // Raw degrees are used with no latitude scaling of longitude.
        val distSqA = (aLat - centerLat) * (aLat - centerLat) + (aLng - centerLng) * (aLng - centerLng)
        val bLat = b.lat!!
        val bLng = b.lng!!
        val distSqB = (bLat - centerLat) * (bLat - centerLat) + (bLng - centerLng) * (bLng - centerLng)
        // A negative result means a is nearer, and ties return 0.
        return compareValues(distSqA, distSqB)
    }
}
