/*
 * Builds the hadith map from the English entries, which decide which hadiths exist; the Arabic
 * file only contributes text, joined by hadith number. The book list comes from the English
 * metadata, with names from sections and number ranges from section_details. The cache lookup runs
 * on the caller's context, and the parsing runs on the IO dispatcher.
 */
package app.rendatec

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Loads and parses a pair of hadith JSON assets (English and Arabic) and builds
 * the book list and the hadith map. Results are memoized per [cacheKey] in [store];
 * failed loads are not stored.
 */
object HadithCache {
    /**
     * Each value pairs the book list, sorted by number, with a map from hadith number to item.
     */
    internal val store = mutableMapOf<String, Pair<List<HadithBook>, Map<Int, HadithItem>>>()

    internal suspend fun load(
        context: Context,
        engAsset: String,
        araAsset: String,
        cacheKey: String
    ): Pair<List<HadithBook>, Map<Int, HadithItem>> {
        // A cache hit returns at once, without opening assets or switching dispatcher.
        store[cacheKey]?.let { return it }
        return withContext(Dispatchers.IO) {
            try {
                // Each asset is read whole into memory as UTF-8 text, and use closes the reader.
                val engRoot = JSONObject(context.assets.open(engAsset).reader().buffered().use { it.readText() })
                val araRoot = JSONObject(context.assets.open(araAsset).reader().buffered().use { it.readText() })

                val araHadiths = araRoot.getJSONArray("hadiths")
                val araMap = mutableMapOf<Int, String>()
                for (j in 0 until araHadiths.length()) {
                    val obj = araHadiths.getJSONObject(j)
                    // Numbers are read as doubles, so 12.0 becomes key 12, while 12.5, zero,
                    // negative or missing values (-1) are skipped. A repeated number overwrites
                    // the earlier text.
                    val n = obj.optDouble("hadithnumber", -1.0)
                    if (n > 0 && n == Math.floor(n)) araMap[n.toInt()] = obj.optString("text", "")
                }

                val engHadiths = engRoot.getJSONArray("hadiths")
                val map = mutableMapOf<Int, HadithItem>()
                for (j in 0 until engHadiths.length()) {
                    val obj = engHadiths.getJSONObject(j)
                    val num = obj.optDouble("hadithnumber", -1.0)
                    if (num <= 0 || num != Math.floor(num)) continue
                    val n = num.toInt()
                    // A missing reference object or book field yields 0, and that entry is
                    // dropped.
                    val bookId = obj.optJSONObject("reference")?.optInt("book", 0) ?: 0
                    if (bookId == 0) continue
                    // Hadiths with no Arabic match get an empty Arabic text.
                    map[n] = HadithItem(n, araMap[n] ?: "", obj.optString("text", ""))
                }

                val metadata = engRoot.getJSONObject("metadata")
                val sectionsJson = metadata.optJSONObject("sections")
                val sections = mutableMapOf<Int, String>()
                if (sectionsJson != null) {
                    val keys = sectionsJson.keys()
                    // Section keys are strings, so keys that are not numbers are ignored.
                    while (keys.hasNext()) { val k = keys.next(); k.toIntOrNull()?.let { sections[it] = sectionsJson.getString(k) } }
                }
                val details = metadata.optJSONObject("section_details")
                val books = mutableListOf<HadithBook>()
                if (details != null) {
                    val keys = details.keys()
                    while (keys.hasNext()) {
                        // Keys that are not numbers, and book id 0, are skipped.
                        val k = keys.next(); val id = k.toIntOrNull() ?: continue
                        if (id == 0) continue
                        val obj = details.getJSONObject(k)
                        val first = obj.optInt("hadithnumber_first", 0); val last = obj.optInt("hadithnumber_last", 0)
                        // A book is kept when either bound is non-zero.
                        if (first == 0 && last == 0) continue
                        // An id with no section name is labelled, for example, "Book 3".
                        books.add(HadithBook(id, sections[id] ?: "Book $id", first, last))
                    }
                }
                // Sorting gives ascending book order whatever the key order in the JSON.
                books.sortBy { it.number }
                Log.d("RendaTec", "[$cacheKey] books=${books.size}, hadiths=${map.size}")
                // The result is stored only on success, so a later call with the same key reuses
                // it.
                Pair(books.toList(), map).also { store[cacheKey] = it }
            } catch (e: Exception) {
                // A missing asset, malformed JSON or a missing "hadiths" or "metadata" field gives
                // an empty pair. Nothing is stored, so the next call tries again.
                Log.e("RendaTec", "[$cacheKey] load error: ${e.message}", e)
                Pair(emptyList(), emptyMap())
            }
        }
    }
}
