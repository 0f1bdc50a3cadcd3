/*
 * Stores the haidh tracker's per-day and per-year data and its settings in one private
 * SharedPreferences file. Sets and flags use fixed keys; flow and symptoms use a prefix plus a
 * date key, and qadha counts use a prefix plus a Hijri year. Every write uses commit = true, so it
 * runs synchronously. Bulk loads scan all entries by prefix. Bulk saves remove every key with that
 * prefix and write the given map in the same edit, while the merge methods only overwrite or
 * remove the dates they receive. Setters for the feature flag, options, reminder days and one-year
 * qadha then stamp the settings time in a second commit.
 */
package app.rendatec

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.StringRes
import androidx.core.content.edit

/**
 * Haidh calendar data: haidh days, fasted days, flow log, symptoms, qadha owed and tracker settings.
 */
object CalendarPrefs {

    /**
     * Every key below lives in this one file, so the bulk prefix scans see all of them.
     */
    private const val PREFS = "calendar_prefs"

    private const val KEY_HAIDH_DATES = "haidh_dates"
    private const val KEY_FASTED_DATES = "fasted_dates"
    /**
     * Bulk methods find entries purely by these prefixes, so any other key starting with "flow_",
     * "sympt_" or "qadha_owed_" would be read as data and erased by the saveAll methods.
     */
    private const val KEY_FLOW_PREFIX = "flow_"
    private const val KEY_SYMPT_PREFIX = "sympt_"
    private const val KEY_QADHA_PREFIX = "qadha_owed_"
    private const val KEY_FERTILE_DISCLAIMER_SEEN = "fertile_disclaimer_seen"
    private const val KEY_HAIDH_FEATURE_ON = "haidh_feature_on"
    private const val KEY_HAIDH_CARD_COLLAPSED = "haidh_card_collapsed"
    /**
     * The option's key is appended, giving for example "haidh_opt_ovulation".
     */
    private const val KEY_HAIDH_OPT_PREFIX = "haidh_opt_"
    private const val KEY_OVULATION_DISCLAIMER_SEEN = "ovulation_disclaimer_seen"
    /** Local wall-clock ms — last edit to Haidh calendar settings. */
    private const val KEY_SETTINGS_UPDATED_AT = "settings_updated_at"
    /**
     * Read with default 2 and stored clamped to 1..7.
     */
    private const val KEY_PERIOD_REMIND_DAYS = "haidh_period_remind_days"

    /** Optional Plan calendar tracker features users can turn on individually. */
    enum class HaidhOption(val key: String, @StringRes val labelRes: Int, @StringRes val hintRes: Int) {
        /**
         * Each constant's key becomes part of a stored pref name, so renaming a key string makes
         * previously saved on/off state unreachable.
         */
        SYMPTOM_LOGGING(
            "symptom_logging",
            R.string.plan_haidh_opt_symptom_logging_label,
            R.string.plan_haidh_opt_symptom_logging_hint,
        ),
        FLOW_INTENSITY(
            "flow_intensity",
            R.string.plan_haidh_opt_flow_intensity_label,
            R.string.plan_haidh_opt_flow_intensity_hint,
        ),
        CYCLE_PREDICTIONS(
            "cycle_predictions",
            R.string.plan_haidh_opt_cycle_predictions_label,
            R.string.plan_haidh_opt_cycle_predictions_hint,
        ),
        PERIOD_REMINDER(
            "period_reminder",
            R.string.plan_haidh_opt_period_reminder_label,
            R.string.plan_haidh_opt_period_reminder_hint,
        ),
        HISTORY_CHART(
            "history_chart",
            R.string.plan_haidh_opt_history_chart_label,
            R.string.plan_haidh_opt_history_chart_hint,
        ),
        FERTILE_WINDOW(
            "fertile_window",
            R.string.plan_haidh_opt_fertile_window_label,
            R.string.plan_haidh_opt_fertile_window_hint,
        ),
        OVULATION(
            "ovulation",
            R.string.plan_haidh_opt_ovulation_label,
            R.string.plan_haidh_opt_ovulation_hint,
        ),
    }

    /**
     * The values span the 0..3 range that saveFlow, saveAllFlow and mergeFlow clamp to; the store
     * methods themselves take and return plain Int.
     */
    enum class FlowIntensity(val value: Int, @StringRes val labelRes: Int) {
        SPOTTING(0, R.string.plan_flow_spotting),
        LIGHT(1, R.string.plan_flow_light),
        MEDIUM(2, R.string.plan_flow_medium),
        HEAVY(3, R.string.plan_flow_heavy),
    }

    /**
     * The key is the token stored in the comma-joined symptom lists; writes and loadAllSymptoms
     * drop any token that fromKey does not recognise.
     */
    enum class SymptomType(val key: String, @StringRes val labelRes: Int) {
        CRAMPS("cramps", R.string.plan_symptom_cramps),
        MOOD("mood", R.string.plan_symptom_mood),
        FATIGUE("fatigue", R.string.plan_symptom_fatigue),
        HEADACHE("headache", R.string.plan_symptom_headache),
        BLOATING("bloating", R.string.plan_symptom_bloating),
        ;

        companion object {
            /**
             * Exact, case-sensitive match over the entries; any other string gives null.
             */
            fun fromKey(k: String): SymptomType? = entries.find { it.key == k }
        }
    }

    private fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Runs as its own commit after the caller's data commit, so each timestamped setter writes to
     * disk twice.
     */
    private fun touchSettingsTimestamp(ctx: Context) {
        prefs(ctx).edit(commit = true) { putLong(KEY_SETTINGS_UPDATED_AT, System.currentTimeMillis()) }
    }

    fun settingsUpdatedAt(ctx: Context): Long =
        prefs(ctx).getLong(KEY_SETTINGS_UPDATED_AT, 0L)

    /**
     * Stores the given value as is, unlike touchSettingsTimestamp, which uses the current clock.
     */
    fun setSettingsUpdatedAt(ctx: Context, ms: Long) {
        prefs(ctx).edit(commit = true) { putLong(KEY_SETTINGS_UPDATED_AT, ms) }
    }

    /**
     * The set returned by SharedPreferences must not be modified, so it is copied; a missing key
     * gives an empty set.
     */
    fun loadHaidhDates(ctx: Context): Set<String> =
        prefs(ctx).getStringSet(KEY_HAIDH_DATES, emptySet())?.toSet() ?: emptySet()

    fun saveHaidhDates(ctx: Context, dates: Set<String>) {
        prefs(ctx).edit(commit = true) { putStringSet(KEY_HAIDH_DATES, dates) }
    }

    fun toggleHaidhDate(ctx: Context, dateKey: String): Set<String> {
        val mutable = loadHaidhDates(ctx).toMutableSet()
        // add returns false when the key is already present, which then removes it; e.g. toggling
        // X on {X, Y} gives {Y}, toggling Z gives {X, Y, Z}.
        if (!mutable.add(dateKey)) mutable.remove(dateKey)
        saveHaidhDates(ctx, mutable)
        return mutable
    }

    fun loadFastedDates(ctx: Context): Set<String> =
        prefs(ctx).getStringSet(KEY_FASTED_DATES, emptySet())?.toSet() ?: emptySet()

    fun saveFastedDates(ctx: Context, dates: Set<String>) {
        prefs(ctx).edit(commit = true) { putStringSet(KEY_FASTED_DATES, dates) }
    }

    /**
     * Same toggle as toggleHaidhDate, applied to the fasted set.
     */
    fun toggleFastedDate(ctx: Context, dateKey: String): Set<String> {
        val mutable = loadFastedDates(ctx).toMutableSet()
        if (!mutable.add(dateKey)) mutable.remove(dateKey)
        saveFastedDates(ctx, mutable)
        return mutable
    }

    /** Returns stored intensity 0..3, or null if not logged. */
    fun loadFlow(ctx: Context, dateKey: String): Int? {
        val p = prefs(ctx)
        // The contains check separates "not logged" from a logged 0 (spotting), since getInt would
        // also return 0 for a missing key.
        return if (p.contains(KEY_FLOW_PREFIX + dateKey)) {
            p.getInt(KEY_FLOW_PREFIX + dateKey, 0)
        } else null
    }

    fun loadAllFlow(ctx: Context): Map<String, Int> {
        val p = prefs(ctx)
        // Keeps only Int values under the flow prefix and maps the remaining suffix back to the
        // date key; stored values are not clamped again on read.
        return p.all.entries
            .filter { it.key.startsWith(KEY_FLOW_PREFIX) && it.value is Int }
            .mapNotNull { e ->
                val k = e.key.removePrefix(KEY_FLOW_PREFIX)
                (e.value as Int).let { k to it }
            }
            .toMap()
    }

    fun saveFlow(ctx: Context, dateKey: String, intensity: Int?) {
        prefs(ctx).edit(commit = true) {
            // Null deletes the day's entry; other values are clamped, so 5 is stored as 3 and -1
            // as 0.
            if (intensity == null) remove(KEY_FLOW_PREFIX + dateKey)
            else putInt(KEY_FLOW_PREFIX + dateKey, intensity.coerceIn(0, 3))
        }
    }

    fun saveAllFlow(ctx: Context, map: Map<String, Int>) {
        prefs(ctx).edit(commit = true) {
            // The removes and puts share one editor, so after the commit exactly the dates in map
            // remain, each clamped to 0..3.
            prefs(ctx).all.keys.filter { it.startsWith(KEY_FLOW_PREFIX) }.forEach { remove(it) }
            map.forEach { (d, v) -> putInt(KEY_FLOW_PREFIX + d, v.coerceIn(0, 3)) }
        }
    }

    fun loadSymptoms(ctx: Context, dateKey: String): List<String> {
        // A missing or blank value gives an empty list. Otherwise tokens are trimmed and empties
        // dropped, e.g. "cramps, mood,," gives [cramps, mood]. Unknown tokens are kept here,
        // unlike in loadAllSymptoms.
        val raw = prefs(ctx).getString(KEY_SYMPT_PREFIX + dateKey, null) ?: return emptyList()
        if (raw.isBlank()) return emptyList()
        return raw.split(",").map { it.trim() }.filter { it.isNotEmpty() }
    }

    fun loadAllSymptoms(ctx: Context): Map<String, List<String>> {
        val p = prefs(ctx)
        return p.all.entries
            .filter { it.key.startsWith(KEY_SYMPT_PREFIX) && it.value is String }
            .mapNotNull { e ->
                val k = e.key.removePrefix(KEY_SYMPT_PREFIX)
                val raw = e.value as String
                // Unknown tokens are dropped, and a date left with no known token is omitted from
                // the map.
                val list = raw.split(",").map { it.trim() }.filter { it.isNotEmpty() && SymptomType.fromKey(it) != null }
                if (list.isEmpty()) null else k to list
            }
            .toMap()
    }

    fun saveSymptoms(ctx: Context, dateKey: String, keys: List<String>) {
        // Unknown keys and repeats are dropped, e.g. [mood, xyz, mood] is stored as "mood"; an
        // empty result deletes the day's entry.
        val filtered = keys.filter { SymptomType.fromKey(it) != null }.distinct()
        prefs(ctx).edit(commit = true) {
            if (filtered.isEmpty()) remove(KEY_SYMPT_PREFIX + dateKey)
            else putString(KEY_SYMPT_PREFIX + dateKey, filtered.joinToString(","))
        }
    }

    /** Replaces all stored symptoms with [map]; days left with no known symptom are not written. */
    fun saveAllSymptoms(ctx: Context, map: Map<String, List<String>>) {
        prefs(ctx).edit(commit = true) {
            // Same replace-all pattern as saveAllFlow, but each list is filtered and de-duplicated
            // before writing.
            prefs(ctx).all.keys.filter { it.startsWith(KEY_SYMPT_PREFIX) }.forEach { remove(it) }
            map.forEach { (dateKey, list) ->
                val keys = list.filter { SymptomType.fromKey(it) != null }.distinct()
                if (keys.isNotEmpty()) putString(KEY_SYMPT_PREFIX + dateKey, keys.joinToString(","))
            }
        }
    }

    fun toggleSymptom(ctx: Context, dateKey: String, key: String): List<String> {
        // An unknown key leaves storage untouched and returns the current list.
        if (SymptomType.fromKey(key) == null) return loadSymptoms(ctx, dateKey)
        // The set keeps insertion order and drops duplicates, so a new key is appended; e.g.
        // [cramps] toggled with mood gives [cramps, mood].
        val mutable = loadSymptoms(ctx, dateKey).toMutableSet()
        if (!mutable.add(key)) mutable.remove(key)
        val out = mutable.toList()
        saveSymptoms(ctx, dateKey, out)
        return out
    }

    fun loadAllQadhaOwed(ctx: Context): Map<Int, Int> {
        val p = prefs(ctx)
        return p.all.entries
            .filter { it.key.startsWith(KEY_QADHA_PREFIX) && it.value is Int }
            .mapNotNull { e ->
                val y = e.key.removePrefix(KEY_QADHA_PREFIX).toIntOrNull()
                if (y != null) y to (e.value as Int) else null
            }
            .toMap()
    }

    fun saveAllQadhaOwed(ctx: Context, map: Map<Int, Int>) {
        prefs(ctx).edit(commit = true) {
            prefs(ctx).all.keys.filter { it.startsWith(KEY_QADHA_PREFIX) }.forEach { remove(it) }
            // Negative counts are stored as 0. Unlike saveQadhaOwed, this does not update the
            // settings timestamp.
            map.forEach { (y, n) -> putInt(KEY_QADHA_PREFIX + y, n.coerceAtLeast(0)) }
        }
    }

    /**
     * A year with nothing stored reads as 0 owed.
     */
    fun loadQadhaOwed(ctx: Context, hijriYear: Int): Int =
        prefs(ctx).getInt(KEY_QADHA_PREFIX + hijriYear, 0)

    fun saveQadhaOwed(ctx: Context, hijriYear: Int, days: Int) {
        prefs(ctx).edit(commit = true) { putInt(KEY_QADHA_PREFIX + hijriYear, days.coerceAtLeast(0)) }
        touchSettingsTimestamp(ctx)
    }

    fun isFertileDisclaimerSeen(ctx: Context): Boolean =
        prefs(ctx).getBoolean(KEY_FERTILE_DISCLAIMER_SEEN, false)

    fun setFertileDisclaimerSeen(ctx: Context, seen: Boolean) {
        prefs(ctx).edit(commit = true) { putBoolean(KEY_FERTILE_DISCLAIMER_SEEN, seen) }
    }

    fun isHaidhFeatureOn(ctx: Context): Boolean =
        prefs(ctx).getBoolean(KEY_HAIDH_FEATURE_ON, false)

    fun setHaidhFeatureOn(ctx: Context, on: Boolean) {
        prefs(ctx).edit(commit = true) { putBoolean(KEY_HAIDH_FEATURE_ON, on) }
        touchSettingsTimestamp(ctx)
    }

    /** Whether the Haidh calendar card is collapsed. Default true. */
    fun isHaidhCardCollapsed(ctx: Context): Boolean =
        prefs(ctx).getBoolean(KEY_HAIDH_CARD_COLLAPSED, true)

    /**
     * Like the disclaimer setters, this does not update the settings timestamp.
     */
    fun setHaidhCardCollapsed(ctx: Context, collapsed: Boolean) {
        prefs(ctx).edit(commit = true) { putBoolean(KEY_HAIDH_CARD_COLLAPSED, collapsed) }
    }

    fun setHaidhOption(ctx: Context, option: HaidhOption, on: Boolean) {
        prefs(ctx).edit(commit = true) { putBoolean(KEY_HAIDH_OPT_PREFIX + option.key, on) }
        touchSettingsTimestamp(ctx)
    }

    /** Days before predicted period to notify (1–7, default 2). */
    fun loadPeriodReminderDays(ctx: Context): Int =
        prefs(ctx).getInt(KEY_PERIOD_REMIND_DAYS, 2)

    fun savePeriodReminderDays(ctx: Context, days: Int) {
        // Clamped on write, e.g. 10 is stored as 7 and 0 as 1.
        prefs(ctx).edit(commit = true) { putInt(KEY_PERIOD_REMIND_DAYS, days.coerceIn(1, 7)) }
        touchSettingsTimestamp(ctx)
    }

    fun isHaidhOptionOn(ctx: Context, option: HaidhOption): Boolean =
        prefs(ctx).getBoolean(KEY_HAIDH_OPT_PREFIX + option.key, false)

    /**
     * One entry for every HaidhOption; unset options read as false.
     */
    fun loadHaidhOptions(ctx: Context): Map<HaidhOption, Boolean> =
        HaidhOption.entries.associateWith { isHaidhOptionOn(ctx, it) }

    fun isOvulationDisclaimerSeen(ctx: Context): Boolean =
        prefs(ctx).getBoolean(KEY_OVULATION_DISCLAIMER_SEEN, false)

    fun setOvulationDisclaimerSeen(ctx: Context, seen: Boolean) {
        prefs(ctx).edit(commit = true) { putBoolean(KEY_OVULATION_DISCLAIMER_SEEN, seen) }
    }

    fun mergeSymptoms(ctx: Context, cloud: Map<String, List<String>>) {
        // An empty map returns early without opening an editor.
        if (cloud.isEmpty()) return
        prefs(ctx).edit(commit = true) {
            cloud.forEach { (dateKey, list) ->
                val keys = list.filter { SymptomType.fromKey(it) != null }.distinct()
                // Only the dates in cloud change; a cloud list with no known token removes that
                // date locally.
                if (keys.isNotEmpty()) putString(KEY_SYMPT_PREFIX + dateKey, keys.joinToString(","))
                else remove(KEY_SYMPT_PREFIX + dateKey)
            }
        }
    }

    fun mergeFlow(ctx: Context, cloud: Map<String, Int>) {
        if (cloud.isEmpty()) return
        prefs(ctx).edit(commit = true) {
            // Overwrites only the dates present in cloud, so local flow entries missing from cloud
            // stay as they are.
            cloud.forEach { (dateKey, v) -> putInt(KEY_FLOW_PREFIX + dateKey, v.coerceIn(0, 3)) }
        }
    }
}
