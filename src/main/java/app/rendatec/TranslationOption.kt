package app.rendatec

/**
 * code is the cache key; for "en" assetPath is never read.
 */
data class TranslationOption(
    val code: String,
    val displayName: String,
    val shortName: String,
    val assetPath: String?   // asset file holding the translation, or null when there is none
)
