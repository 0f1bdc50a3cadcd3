/*
 * Loads the bundled Quran JSON once, builds surah metadata plus a map of ayahs per surah number,
 * and keeps the result in a file-level cache that later calls return without reading the asset
 * again. For surahs other than 1 and 9, the Bismillah is cut from the start of the first ayah's
 * Arabic text. Parse failures are logged and yield an empty QuranData, which is not cached, so a
 * later call tries again.
 */
package app.rendatec

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// BISMILLAH_REGEX built from named tashkeel fillers for readability.
private const val ALIF_OPT = "[\\u0627\\u0671]?"
/**
 * Matches zero or more tashkeel marks or tatweel between each letter, so vocalised and bare
 * spellings both match.
 */
private const val DIACRITIC_FILLER = "[\\u064B-\\u065F\\u0670\\u06D6-\\u06ED\\u0640]*"
/**
 * Anchored at the start, so only a leading Bismillah is removed, never one later in the text.
 */
private val BISMILLAH_REGEX = Regex(
    "^\\s*ب$DIACRITIC_FILLER${"س"}$DIACRITIC_FILLER${"م"}$DIACRITIC_FILLER\\s*${ALIF_OPT}${DIACRITIC_FILLER}ل$DIACRITIC_FILLER${"ل"}$DIACRITIC_FILLER${"ه"}$DIACRITIC_FILLER\\s*${ALIF_OPT}${DIACRITIC_FILLER}ل$DIACRITIC_FILLER${"ر"}$DIACRITIC_FILLER${"ح"}$DIACRITIC_FILLER${"م"}$DIACRITIC_FILLER$ALIF_OPT$DIACRITIC_FILLER${"ن"}$DIACRITIC_FILLER\\s*${ALIF_OPT}${DIACRITIC_FILLER}ل$DIACRITIC_FILLER${"ر"}$DIACRITIC_FILLER${"ح"}$DIACRITIC_FILLER${"ي"}$DIACRITIC_FILLER${"م"}$DIACRITIC_FILLER"
)

// ── Quran Cache ───────────────────────────────────────────────────────────────
private var _quranCache: QuranData? = null

suspend fun loadQuranAsset(context: Context): QuranData = withContext(Dispatchers.IO) {
    _quranCache?.let { return@withContext it }
    return@withContext try {
        val json = context.assets.open("quran_full.json").bufferedReader().use { it.readText() }
        val root = JSONObject(json)
        val arr = root.getJSONArray("surahs")
        val surahs = mutableListOf<SurahInfo>()
        val surahAyahs = mutableMapOf<Int, List<AyahData>>()
        for (i in 0 until arr.length()) {
            val s = arr.getJSONObject(i)
            val num = s.getInt("number")
            val name = s.getString("name")
            val eng = s.getString("englishName")
            val engTrans = s.getString("englishNameTranslation")
            val ayahCount = s.getInt("numberOfAyahs")
            val revType = s.getString("revelationType")
            surahs.add(SurahInfo(num, name, eng, engTrans, ayahCount, revType))

            val ayahArr = s.getJSONArray("ayahs")
            // Surah 1 keeps its Bismillah as verse 1 and surah 9 has none, so neither is trimmed.
            val hasBismillah = num != 1 && num != 9
            surahAyahs[num] = (0 until ayahArr.length()).map { j ->
                val a = ayahArr.getJSONObject(j)
                val inSurah = a.getInt("numberInSurah")
                var ar = a.getString("arabicText")
                // Strip Bismillah for surahs 2–114, except for Surah 9 (has none)
                if (hasBismillah && inSurah == 1) {
                    val trimmed = ar.trimStart()
                    val match = BISMILLAH_REGEX.find(trimmed)
                    if (match != null) {
                        // match.range.last is inclusive, so +1 starts right after the Bismillah;
                        // with no match the text stays unchanged.
                        ar = trimmed.substring(match.range.last + 1).trimStart()
                    }
                }
                AyahData(
                    number        = a.getInt("number"),
                    numberInSurah = inSurah,
                    arabicText    = ar,
                    translation   = a.getString("translation"),
                    tajweedText   = a.optString("tajweedText", "")
                )
            }
        }
        QuranData(surahs, surahAyahs).also { _quranCache = it }
    } catch (e: Exception) {
        Log.e("RendaTec", "Quran asset error: ${e.message}")
        // Any exception, such as a missing required key, discards every surah parsed so far.
        QuranData(emptyList(), emptyMap())
    }
}
