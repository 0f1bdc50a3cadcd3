/*
 * Stores three adhan settings as booleans in the private SharedPreferences file adhan_prefs, each
 * with its own getter and setter. An unset value reads as adhan disabled, takbeer enabled and
 * takbeer chosen as the sound. Each call looks the preferences up again instead of caching them.
 */
package app.rendatec

import android.content.Context

object AdhanPreferenceManager {
    private const val PREFS_NAME = "adhan_prefs"
    private const val KEY_ADHAN_ON = "adhan_enabled"
    private const val KEY_USE_TAKBEER = "use_takbeer"
    /**
     * A key separate from KEY_USE_TAKBEER, so whether takbeer is switched on and whether it is the
     * chosen sound are stored apart.
     */
    private const val KEY_TAKBEER_ON = "takbeer_enabled"

    fun getAdhanEnabled(context: Context): Boolean =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_ADHAN_ON, false)

    fun getTakbeerEnabled(context: Context): Boolean =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_TAKBEER_ON, true)

    fun getUseTakbeer(context: Context): Boolean =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_USE_TAKBEER, true)

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a
     * getter called right after sees the new value.
     */
    fun setAdhanEnabled(context: Context, enabled: Boolean) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_ADHAN_ON, enabled).apply()
    }

    fun setTakbeerEnabled(context: Context, enabled: Boolean) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_TAKBEER_ON, enabled).apply()
    }

    fun setUseTakbeer(context: Context, useTakbeer: Boolean) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_USE_TAKBEER, useTakbeer).apply()
    }
}
