package app.rendatec

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata

/**
 * Ayah order across surahs and the media items QuranAudioController queues. The audio host is the
 * system property `rendatec.quran.audio.url` (default: the local stand-in of stubs/quranaudio);
 * each ayah is `<host>/quran/audio/<bitrate>/<reciter edition>/<global ayah>.mp3`.
 */
object QuranPlaybackQueue {
    const val AUDIO_URL_SETTING = "rendatec.quran.audio.url"
    private const val DEFAULT_AUDIO_URL = "http://127.0.0.1:54330"

    fun ayahCount(surah: Int): Int = SURAH_AYAH_COUNTS.getOrElse(surah - 1) { 0 }

    /** The ayah after [ayah]: the next surah's first after a surah's last; null after 114:6. */
    fun nextAyah(surah: Int, ayah: Int, autoplay: Boolean): Pair<Int, Int>? = when {
        ayah < ayahCount(surah) -> surah to ayah + 1
        autoplay && surah < 114 -> surah + 1 to 1
        else -> null
    }

    /** The ayah before [ayah]: the previous surah's last before a surah's first; null before 1:1. */
    fun previousAyah(surah: Int, ayah: Int): Pair<Int, Int>? = when {
        ayah > 1 -> surah to ayah - 1
        surah > 1 -> surah - 1 to ayahCount(surah - 1)
        else -> null
    }

    /** Audio of global ayah [globalAyah] (1..6236) read by [reciter]. */
    fun audioUrl(globalAyah: Int, reciter: Reciter): String =
        System.getProperty(AUDIO_URL_SETTING, DEFAULT_AUDIO_URL).trimEnd('/') +
            "/quran/audio/${reciter.bitrate}/${reciter.editionId}/$globalAyah.mp3"

    fun buildMediaItem(surah: Int, ayah: Int, reciter: Reciter): MediaItem =
        MediaItem.Builder()
            .setMediaId("quran:$surah:$ayah:${reciter.editionId}")
            .setUri(Uri.parse(audioUrl(surahAyahToGlobal(surah, ayah), reciter)))
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle("Surah $surah, Ayah $ayah")
                    .setArtist(reciter.name)
                    .build()
            )
            .build()
}
