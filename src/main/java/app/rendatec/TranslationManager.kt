/*
 * Reads a translation's verse texts from a bundled JSON asset into a map from surah number to
 * verses in file order, and keeps each successful result by option code. load must be called from
 * a coroutine, and its map is then passed to getText, which returns null for an absent surah or an
 * index past the end.
 */
package app.rendatec

import android.content.Context
import android.util.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

object TranslationManager {

    // cache per translation code
    private val _cache = mutableMapOf<String, Map<Int, List<String>>>()

    // Loads the verses of the given translation, keyed by surah number. Returns emptyMap for "en".
    suspend fun load(context: Context, option: TranslationOption): Map<Int, List<String>> {
        if (option.code == "en") return emptyMap()
        // Checked before switching to the IO dispatcher, so a repeated load of the same code
        // returns the stored map without reading the asset again.
        _cache[option.code]?.let { return it }
        val path = option.assetPath ?: return emptyMap()

        return withContext(Dispatchers.IO) {
            try {
                val json = context.assets.open(path).bufferedReader().use { it.readText() }
                val root = JSONObject(json)
                val surahs = root.getJSONObject("surahs")
                val result = mutableMapOf<Int, List<String>>()
                surahs.keys().forEach { key ->
                    key.toIntOrNull()?.let { surahNum ->
                        val arr = surahs.getJSONArray(key)
                        // A missing "text" key in any element throws, and the catch then returns
                        // an empty map for the whole translation.
                        result[surahNum] = (0 until arr.length()).map { i ->
                            arr.getJSONObject(i).getString("text")
                        }
                    }
                }
                _cache[option.code] = result
                result
            } catch (e: Exception) {
                Log.e("RendaTec", "Translation load error (${option.code}): ${e.message}")
                emptyMap()
            }
        }
    }

    // Get translation text for a specific surah + ayah index (0-based)
    fun getText(data: Map<Int, List<String>>, surahNum: Int, ayahIndex: Int): String? =
        data[surahNum]?.getOrNull(ayahIndex)
}
