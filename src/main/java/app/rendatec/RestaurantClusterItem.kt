/*
 * Wraps a restaurant as a map-cluster item placed at the given position.
 */
package app.rendatec

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

data class RestaurantClusterItem(
    val restaurant: Restaurant,
    private val _position: LatLng,
    private val _title: String,
    private val _snippet: String,
) : ClusterItem {
    /**
     * Only the position comes from the constructor; title and snippet are always empty and z-index
     * always 0.
     */
    override fun getPosition(): LatLng = _position
    override fun getTitle(): String = ""
    override fun getSnippet(): String = ""
    override fun getZIndex(): Float = 0f
}
