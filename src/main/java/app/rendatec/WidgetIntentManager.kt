package app.rendatec

import android.content.Context
import android.content.Intent

/**
 * A widget deep link kept in prefs until the next start of MainActivity, which reads it (and
 * clears it) through [getStoredIntent].
 */
object WidgetIntentManager {
    private const val PREFS = "rendatec_widget_intent"

    /** Stores the link's extras (widget_deeplink, surah, ayah, hadith_source). */
    fun store(context: Context, intent: Intent) {
        val link = intent.getStringExtra("widget_deeplink") ?: return
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("widget_deeplink", link)
            .putInt("surah", intent.getIntExtra("surah", -1))
            .putInt("ayah", intent.getIntExtra("ayah", -1))
            .putString("hadith_source", intent.getStringExtra("hadith_source"))
            .apply()
    }

    fun hasPendingIntent(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains("widget_deeplink")

    /** The stored link as an intent for MainActivity; the store is emptied. */
    fun getStoredIntent(context: Context): Intent? {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val link = prefs.getString("widget_deeplink", null) ?: return null
        val intent = Intent(context, MainActivity::class.java)
            .putExtra("widget_deeplink", link)
            .putExtra("surah", prefs.getInt("surah", -1))
            .putExtra("ayah", prefs.getInt("ayah", -1))
        prefs.getString("hadith_source", null)?.let { intent.putExtra("hadith_source", it) }
        prefs.edit().clear().commit()
        return intent
    }
}
