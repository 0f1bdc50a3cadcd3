package app.rendatec

import android.content.Context

/**
 * Stores the epoch days on which the user read the Quran, in shared preferences.
 */
object QuranReadingPrefs {
    private const val PREFS = "quran_notif_prefs"
    private const val K_READ_DAYS = "read_days_set"
    private const val K_LAST_READ = "last_read_day"

    /** Returns the epoch-day (millis / 86400000) when the user last read, or 0 if never. */
    fun getLastReadDay(context: Context): Long =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(K_LAST_READ, 0L)

    /** Returns the number of consecutive reading days, counting back from today (or yesterday if today is not read yet). */
    fun getQuranStreak(context: Context): Int {
        val readDays = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getStringSet(K_READ_DAYS, emptySet())?.mapNotNull { it.toLongOrNull() }?.toSet() ?: emptySet()
        var streak = 0
        // These are whole UTC days since the epoch, not local days; e.g. 1_700_000_000_000 ms
        // gives day 19675.
        var day = System.currentTimeMillis() / 86_400_000L
        // Not having read yet today does not break the streak; counting starts from yesterday
        // instead.
        if (day !in readDays) day -= 1
        while (day in readDays) { streak++; day -= 1 }
        return streak
    }

    /** Returns comma-separated epoch-day numbers of all read days. */
    fun getReadDaysString(context: Context): String {
        val readDays = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getStringSet(K_READ_DAYS, emptySet())?.mapNotNull { it.toLongOrNull() }?.sorted() ?: emptyList()
        return readDays.joinToString(",")
    }

    /** Merges cloud-provided read days into local prefs. */
    fun mergeReadDaysFromCloud(context: Context, cloudReadDaysStr: String) {
        if (cloudReadDaysStr.isBlank()) return
        // Entries that are not integers are dropped; if none remain, prefs are left unchanged.
        val cloudDays = cloudReadDaysStr.split(",").mapNotNull { it.trim().toLongOrNull() }
        if (cloudDays.isEmpty()) return
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val localSet = prefs.getStringSet(K_READ_DAYS, emptySet())?.toMutableSet() ?: mutableSetOf()
        cloudDays.forEach { localSet.add(it.toString()) }
        // The newest day of the merged set becomes the last read day, so an older cloud day never
        // moves it backwards.
        val maxDay = localSet.mapNotNull { it.toLongOrNull() }.maxOrNull()
        if (maxDay != null) {
            prefs.edit().putStringSet(K_READ_DAYS, localSet).putLong(K_LAST_READ, maxDay).apply()
        }
    }

    /** Marks today as a read day. */
    fun recordReadToday(context: Context) {
        val today = System.currentTimeMillis() / 86_400_000L
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The set returned by getStringSet must not be modified, so a copy is changed and written
        // back.
        val set = prefs.getStringSet(K_READ_DAYS, emptySet())?.toMutableSet() ?: mutableSetOf()
        set.add(today.toString())
        prefs.edit().putLong(K_LAST_READ, today).putStringSet(K_READ_DAYS, set).apply()
    }
}
