package app.rendatec

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Manages the per-app language override.
 *
 * Usage from any Activity:
 *   val tag = LanguageLocaleManager.getCurrentLanguageTag()  // e.g. "ar"
 *   LanguageLocaleManager.setLanguage(activity, "ar")        // persists + recreates activity
 *   LanguageLocaleManager.getCurrentLanguage()               // the picked language, falling back to "System default"
 *
 * Wiring: wrap every Activity's attachBaseContext with
 *   override fun attachBaseContext(base: Context) {
 *       super.attachBaseContext(LanguageLocaleManager.wrapContext(base))
 *   }
 */
object LanguageLocaleManager {

    /**
     * Renaming either of these loses every user's saved language choice.
     */
    private const val PREFS_NAME          = "rendatec_prefs"
    private const val KEY_LANG_TAG        = "app_language_tag"

    /** A selectable language: BCP 47 tag plus native and English display names. */
    data class Language(val tag: String, val nativeName: String, val englishName: String)

    /**
     * Keep the empty-tag "System default" first, because getCurrentLanguage falls back to the
     * first entry for unknown tags.
     */
    val supportedLanguages: List<Language> = listOf(
        Language("",      "System default",    "System default"),
        Language("en-GB", "English",           "English"),
        Language("ar",    "العربية",           "Arabic"),
        Language("ms-MY", "Bahasa Melayu",     "Malay"),
        Language("id",    "Bahasa Indonesia",  "Indonesian"),
        Language("ur",    "اردو",              "Urdu"),
        Language("hi-IN", "हिन्दी",          "Hindi"),
        Language("bn-BD", "বাংলা",            "Bengali"),
        Language("fa",    "\u0641\u0627\u0631\u0633\u06cc", "Persian"),
        Language("ps",    "پښتو",             "Pashto"),
        Language("tr-TR", "Türkçe",           "Turkish"),
        Language("fr-FR", "Français",         "French"),
        Language("es-ES", "Español",          "Spanish"),
        Language("ru-RU", "Русский",          "Russian"),
        Language("bs",    "Bosanski",         "Bosnian"),
        Language("zh-CN", "中文(简体)",      "Chinese (Simplified)"),
        Language("ja-JP", "日本語",           "Japanese"),
        Language("ko-KR", "한국어",             "Korean"),
        Language("th",    "ไทย",              "Thai"),
        Language("sw",    "Kiswahili",        "Swahili"),
        Language("ha",    "Hausa",            "Hausa"),
        Language("so",    "Soomaali",         "Somali"),
        Language("am",    "አማርኛ",            "Amharic"),
        Language("az-AZ", "Azərbaycanca",     "Azerbaijani"),
        Language("uz",    "O\u02bbzbek",      "Uzbek"),
        Language("ta",    "தமிழ்",            "Tamil"),
        Language("ml-IN", "മലയാളം",          "Malayalam"),
        Language("pa",    "ਪੰਜਾਬੀ",          "Punjabi"),
    )

    /** BCP 47 tag the user picked. Empty string == follow system. */
    fun getCurrentLanguageTag(): String = cachedTag ?: ""

    /** Resolved Language record, falling back to the first entry ("System default"). */
    fun getCurrentLanguage(): Language {
        // cachedTag stays null until wrapContext or setLanguage runs, so earlier calls see "" and
        // resolve to System default.
        val tag = getCurrentLanguageTag()
        return supportedLanguages.firstOrNull { it.tag == tag }
            ?: supportedLanguages.first()
    }

    fun setLanguage(activity: Activity, tag: String) {
        // Picking the current language skips both the write and the activity recreate.
        if (getCurrentLanguageTag() == tag) return
        activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_LANG_TAG, tag).apply()
        // Set before recreate so reads during recreation already see the new tag; apply() writes
        // to disk asynchronously.
        cachedTag = tag
        // Recreate so the new Locale is applied to resource lookups.
        activity.recreate()
    }

    /**
     * Apply the saved language to a Context. Use in each Activity's
     * attachBaseContext override.
     */
    fun wrapContext(base: Context): Context {
        val prefs = base.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // getString is nullable by signature, so a missing or null value is treated as
        // follow-system.
        val tag   = prefs.getString(KEY_LANG_TAG, "") ?: ""
        cachedTag = tag
        // Following the system returns the base context untouched, with no configuration override,
        // and puts the process-wide default back to the system's language.
        if (tag.isEmpty()) return base.also { Locale.setDefault(it.resources.configuration.locales[0]) }

        val locale = Locale.forLanguageTag(tag)
        // Also changes the process-wide default, so Locale.getDefault() users such as
        // KhatamRecord.formattedDate follow the chosen language.
        Locale.setDefault(locale)

        // Work on a copy so the base context's own configuration is not mutated.
        val config = Configuration(base.resources.configuration)
        config.setLocale(locale)
        return base.createConfigurationContext(config)
    }

    // ── Last tag read from prefs or set by the user ──

    private var cachedTag: String? = null
}
