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

/**
 * The picker's choices. "none" hides the translation and "en" is the English carried in
 * quran_full.json; the others read assets/translations/<code>.json, built from quran-json at build
 * time. That package has no Malay, so "ms" has no file and shows the English.
 */
val TRANSLATION_OPTIONS: List<TranslationOption> = listOf(
    TranslationOption("none", "No translation", "Off", null),
    TranslationOption("en", "English (Saheeh International)", "EN", null),
    TranslationOption("ms", "Malay (Abdullah Muhammad Basmeih)", "MS", "translations/ms.json"),
    TranslationOption("id", "Indonesian (Kemenag)", "ID", "translations/id.json"),
    TranslationOption("bn", "Bengali (Muhiuddin Khan)", "BN", "translations/bn.json"),
    TranslationOption("ur", "Urdu (Abul Ala Maududi)", "UR", "translations/ur.json"),
)
