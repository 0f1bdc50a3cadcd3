/*
 * Shares a card image through the system chooser. shareBitmap writes the bitmap as a PNG to the
 * app cache on the IO dispatcher, then on the main thread wraps it in a FileProvider URI inside an
 * ACTION_SEND intent. buildCompanionText adds the full text only when the translation is longer
 * than SHARE_LONG_THRESHOLD characters.
 */
package app.rendatec

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log

import androidx.core.content.FileProvider

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ShareHelper {

    /**
     * There is one fixed name, so each share overwrites the previous card instead of adding files
     * to the cache.
     */
    private const val CACHE_FILE_NAME = "rendatec_share_card.png"

    fun buildCompanionText(data: ShareData): String? {
        // Only the translation's length decides, and the Arabic text is never sent as text.
        val translation = when (data) {
            is ShareData.Ayah   -> data.translation
            is ShareData.Hadith -> data.englishText
        }
        if (translation.length <= SHARE_LONG_THRESHOLD) return null   // short enough — image alone is enough

        // Long content: send the full text along with the image
        return when (data) {
            is ShareData.Ayah -> buildString {
                append(data.translation)
                append("\n\n— ${data.surahName}  ·  ${data.verseRef}")
                append("\n\nShared via RendaTec")
            }
            is ShareData.Hadith -> buildString {
                append(data.englishText)
                append("\n\n— ${data.source}  ·  ${data.hadithRef}")
                append("\n\nShared via RendaTec")
            }
        }
    }

    suspend fun shareBitmap(context: Context, bitmap: Bitmap, data: ShareData) {
        val cacheFile = withContext(Dispatchers.IO) {
            val file = File(context.cacheDir, CACHE_FILE_NAME)
            // For PNG the quality value 95 is ignored, because the format is lossless.
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 95, out)
            }
            Log.d(
                "RendaTec",
                "[Share] PNG saved: ${file.absolutePath} (${file.length()} bytes)"
            )
            file
        }

        withContext(Dispatchers.Main) {
            // The authority is the package name plus ".provider", and getUriForFile throws if no
            // matching provider covers the cache file.
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.provider",
                cacheFile
            )
            val companionText = buildCompanionText(data)
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "image/png"
                putExtra(Intent.EXTRA_STREAM, uri)
                companionText?.let { putExtra(Intent.EXTRA_TEXT, it) }
                // Grants the receiving app temporary read access to the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            Log.d("RendaTec", "[Share] Firing ACTION_SEND, URI=$uri")
            context.startActivity(Intent.createChooser(intent, null))
        }
    }
}
