/*
 * Groups English and Arabic asset names with a cache key and source name.
 */
package app.rendatec

private data class HadithAssetConfig(
    val engAsset: String,
    val araAsset: String,
    val cacheKey: String,
    val sourceName: String
)
