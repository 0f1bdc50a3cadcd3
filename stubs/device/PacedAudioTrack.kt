package app.rendatec

import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/**
 * The device's audio output, installed by the start (not a real sound device): Robolectric's AudioTrack
 * counts every written frame as played at once, so a clip would end the moment it is written. Here the
 * playback head moves at the track's sample rate while it plays (on the device clock), so ayah audio
 * lasts as long as its clip.
 */
@Implements(AudioTrack::class)
class PacedAudioTrack : ShadowAudioTrack() {
    @RealObject private lateinit var track: AudioTrack
    private var head = 0.0
    private var written = 0
    private var lastLook = SystemClock.uptimeMillis()

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        val now = SystemClock.uptimeMillis()
        val received = super.getPlaybackHeadPosition()
        if (received < written) head = 0.0   // flushed
        written = received
        if (track.playState == AudioTrack.PLAYSTATE_PLAYING) head += (now - lastLook) * track.sampleRate / 1000.0
        lastLook = now
        head = minOf(head, received.toDouble())
        return head.toInt()
    }
}
