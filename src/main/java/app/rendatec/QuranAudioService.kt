/*
 * Runs Quran audio playback as a foreground media service: onCreate builds one ExoPlayer and wraps
 * it in a MediaSession that controllers reach through onGetSession. The session's tap target
 * starts as a plain app launch. A player listener then retargets it to the current ayah on each
 * media item change, by parsing the item's mediaId. The player and session live from onCreate
 * until onDestroy releases both. Removing the task stops the service unless something is queued
 * and set to play.
 */
package app.rendatec

import android.app.PendingIntent
import android.content.Intent
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

class QuranAudioService : MediaSessionService() {
    private lateinit var player: ExoPlayer
    private var mediaSession: MediaSession? = null

    /**
     * Builds the launch intent for MainActivity; the surah and ayah extras are added only when
     * non-null, so the generic launch carries only the deep-link marker.
     */
    private fun buildOpenAppPendingIntent(surah: Int?, ayah: Int?): PendingIntent {
        val intent = Intent(this, MainActivity::class.java).apply {
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity on top instead of stacking
            // a new copy.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("widget_deeplink", "quran_ayah")
            if (surah != null) putExtra("surah", surah)
            if (ayah != null) putExtra("ayah", ayah)
        }
        // Request code 0 and an intent that matches except for extras give one shared
        // PendingIntent, and FLAG_UPDATE_CURRENT makes each call overwrite its extras with the
        // latest surah and ayah.
        return PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /** Tap notification → open Quran at the playing ayah. */
    private fun updateSessionActivityForCurrentItem(mediaItem: MediaItem?) {
        // Falls back to the player's current item when the listener passes null, and does nothing
        // when there is none.
        val item = mediaItem ?: player.currentMediaItem ?: return
        val parts = item.mediaId.split(":")
        // mediaId format: quran:{surah}:{ayah}:...
        if (parts.size < 4 || parts[0] != "quran") return
        // Example: "quran:2:255:x" gives surah 2, ayah 255; a non-numeric part leaves the previous
        // session activity in place.
        val surah = parts[1].toIntOrNull() ?: return
        val ayah = parts[2].toIntOrNull() ?: return
        mediaSession?.setSessionActivity(buildOpenAppPendingIntent(surah, ayah))
    }

    override fun onCreate() {
        super.onCreate()
        // The true flag lets ExoPlayer manage audio focus itself, and the noisy flag pauses
        // playback when output becomes noisy, such as headphones unplugged.
        player = ExoPlayer.Builder(this)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                    .setUsage(C.USAGE_MEDIA)
                    .build(),
                true,
            )
            .setHandleAudioBecomingNoisy(true)
            .build()

        mediaSession = MediaSession.Builder(this, player)
            .setSessionActivity(buildOpenAppPendingIntent(null, null))
            .build()

        // Without this listener the notification would keep opening whatever ayah was set before,
        // or the generic launch.
        player.addListener(object : Player.Listener {
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                updateSessionActivityForCurrentItem(mediaItem)
            }
        })
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    /**
     * The player is released before the session, and mediaSession is nulled so onGetSession stops
     * handing it out.
     */
    override fun onDestroy() {
        mediaSession?.run {
            player.release()
            release()
            mediaSession = null
        }
        super.onDestroy()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // Stops when playback is not requested or the queue is empty; otherwise playback continues
        // after the app is swiped away.
        if (!player.playWhenReady || player.mediaItemCount == 0) stopSelf()
        super.onTaskRemoved(rootIntent)
    }
}
