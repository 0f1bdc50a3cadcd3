/*
 * Releases the given MediaPlayer when the Compose disposable effect using this result is disposed.
 */
package app.rendatec

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult

internal class MediaPlayerReleaser(
    private val mediaPlayer: MediaPlayer
) : DisposableEffectResult {
    override fun dispose() {
        mediaPlayer.release()
    }
}
