/*
 * Keeps one app-wide playback state for Quran ayah audio and drives a media3 MediaController
 * connected to QuranAudioService. Public calls go through ensureController, which either runs the
 * action on a connected controller or stores it as the pending action until the asynchronous
 * connection finishes. playInternal loads a small window of previous, current and next ayah, and
 * playerListener keeps the state flow in step with controller events. On each transition it
 * extends the queue by one ayah and clears playback when the queue runs out. Controller, pending
 * action and connecting flag are shared by all calls, so a later call made while connecting
 * replaces an earlier queued one.
 */
package app.rendatec

import android.content.ComponentName
import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * App-wide Quran audio state + MediaController bridge to [QuranAudioService].
 */
object QuranAudioController {

    private const val PREFS = "rendatec_prefs"
    private const val KEY_BAR_EXPANDED = "quran_audio_bar_expanded"

    /**
     * Stored when a connection starts and read only by the listener for analytics logging.
     */
    private var appContext: Context? = null
    private var controller: MediaController? = null
    /**
     * Holds at most one queued action; it is cleared in the connection callback's finally block
     * whether or not the connection succeeded.
     */
    private var pendingAction: ((MediaController) -> Unit)? = null
    /**
     * True from the start of buildAsync until its listener runs, so concurrent calls only replace
     * pendingAction.
     */
    private var connecting = false
    private var suppressNextTransitionStateUpdate = false

    enum class Phase { Idle, Loading, Playing, Paused }

    data class State(
        val phase: Phase = Phase.Idle,
        val surah: Int? = null,
        val ayahInSurah: Int? = null,
        val reciter: Reciter? = null,
        val autoplay: Boolean = true,
        val showCompletionMessage: Boolean = false
    ) {
        /**
         * Read by updatePhaseFromController so that a player going idle maps to Paused only when
         * something was playing.
         */
        val isActive: Boolean get() = phase != Phase.Idle
    }

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    fun clearCompletionMessage() {
        _state.update { it.copy(showCompletionMessage = false) }
    }

    /**
     * Defaults to expanded when the key has never been written.
     */
    fun isBarExpanded(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_BAR_EXPANDED, true)

    fun setBarExpanded(context: Context, expanded: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_BAR_EXPANDED, expanded)
            .apply()
    }

    fun play(context: Context, surah: Int, ayah: Int, reciter: Reciter, autoplay: Boolean = true) {
        ensureController(context) { c -> playInternal(surah, ayah, reciter, autoplay) }
    }

    /**
     * Pause and resume do nothing without a controller and never start a connection; the phase
     * changes later through playerListener.
     */
    fun pause() {
        controller?.pause()
    }

    fun resume() {
        controller?.play()
    }

    fun stop() {
        controller?.stop()
        controller?.clearMediaItems()
        // The phase goes to Idle at once, but surah, ayah and reciter are kept in state.
        _state.update { it.copy(phase = Phase.Idle) }
    }

    fun skipNext(context: Context) {
        ensureController(context) { c ->
            when {
                // An already queued later item is used if present; otherwise the next ayah is
                // computed from state, appended and seeked to. A null from nextAyah leaves
                // playback as it is.
                c.currentMediaItemIndex + 1 < c.mediaItemCount -> c.seekToNextMediaItem()
                else -> {
                    val s = _state.value
                    val surah = s.surah ?: return@ensureController
                    val ayah = s.ayahInSurah ?: return@ensureController
                    val reciter = s.reciter ?: return@ensureController
                    val next = QuranPlaybackQueue.nextAyah(surah, ayah, autoplay = true) ?: return@ensureController
                    c.addMediaItem(QuranPlaybackQueue.buildMediaItem(next.first, next.second, reciter))
                    c.seekToNextMediaItem()
                }
            }
        }
    }

    fun skipPrevious(context: Context) {
        ensureController(context) { c ->
            when {
                // More than 3 s into an item restarts it: at 4.2 s it seeks to 0, at 2 s it moves
                // to the previous item.
                c.currentPosition > 3_000 -> c.seekTo(0)
                c.currentMediaItemIndex > 0 -> c.seekToPreviousMediaItem()
                else -> {
                    val s = _state.value
                    val surah = s.surah ?: return@ensureController
                    val ayah = s.ayahInSurah ?: return@ensureController
                    val reciter = s.reciter ?: return@ensureController
                    // With no previous ayah the current one is restarted instead.
                    val prev = QuranPlaybackQueue.previousAyah(surah, ayah) ?: run {
                        c.seekTo(0)
                        return@ensureController
                    }
                    // Inserting at index 0 pushes the current item to index 1, so
                    // seekToPreviousMediaItem lands on the inserted ayah.
                    c.addMediaItem(0, QuranPlaybackQueue.buildMediaItem(prev.first, prev.second, reciter))
                    c.seekToPreviousMediaItem()
                }
            }
        }
    }

    fun setAutoplay(value: Boolean) {
        _state.update { it.copy(autoplay = value) }
    }

    fun toggleOrPlay(context: Context, surah: Int, ayah: Int, reciter: Reciter, autoplay: Boolean = true) {
        val s = _state.value
        // Surah, ayah and reciter edition id must all match. A mismatch, or an Idle or Loading
        // phase, falls through to play, which rebuilds the queue.
        val sameQueue = s.surah == surah && s.ayahInSurah == ayah && s.reciter?.editionId == reciter.editionId
        when {
            sameQueue && s.phase == Phase.Playing -> pause()
            sameQueue && s.phase == Phase.Paused -> resume()
            else -> play(context, surah, ayah, reciter, autoplay)
        }
    }

    private fun ensureController(context: Context, then: (MediaController) -> Unit) {
        // Only a connected controller is reused; a stale one is released below.
        controller?.takeIf { it.isConnected }?.let {
            then(it)
            return
        }
        pendingAction = then
        // A connection under way is not started twice; a controller whose session went away is
        // released and replaced by a fresh connection.
        if (connecting) return
        controller?.release()
        controller = null
        connecting = true

        // The application context is used for the token and kept in appContext, so later callbacks
        // do not hold the caller's context.
        val app = context.applicationContext
        appContext = app
        val token = SessionToken(app, ComponentName(app, QuranAudioService::class.java))
        val future: ListenableFuture<MediaController> =
            MediaController.Builder(app, token).buildAsync()
        // directExecutor runs this callback on whatever thread completes the future.
        future.addListener(
            {
                try {
                    val c = future.get()
                    controller = c
                    // The listener is attached once per new controller, before the pending action
                    // runs.
                    c.addListener(playerListener)
                    pendingAction?.invoke(c)
                } catch (e: Exception) {
                    // On failure the pending action is dropped and the phase resets to Idle.
                    controller = null
                    _state.update { it.copy(phase = Phase.Idle) }
                } finally {
                    pendingAction = null
                    connecting = false
                }
            },
            MoreExecutors.directExecutor()
        )
    }

    private fun playInternal(surah: Int, ayah: Int, reciter: Reciter, autoplay: Boolean) {
        val c = controller ?: return
        val items = mutableListOf<MediaItem>()
        var startIndex = 0
        // Playing surah 2 ayah 5 builds [2:4, 2:5, 2:6] starting at index 1. When previousAyah
        // returns null the list is [current, next] starting at 0.
        QuranPlaybackQueue.previousAyah(surah, ayah)?.let { prev ->
            items.add(QuranPlaybackQueue.buildMediaItem(prev.first, prev.second, reciter))
            startIndex = 1
        }
        items.add(QuranPlaybackQueue.buildMediaItem(surah, ayah, reciter))
        // The next ayah is queued with autoplay = true whatever the caller passed; the listener
        // later stops auto transitions when autoplay is off.
        QuranPlaybackQueue.nextAyah(surah, ayah, autoplay = true)?.let { next ->
            items.add(QuranPlaybackQueue.buildMediaItem(next.first, next.second, reciter))
        }
        c.setMediaItems(items, startIndex, 0L)
        c.prepare()
        c.play()
        // The phase is set to Loading here; the listener replaces it once the controller reports
        // buffering or playing.
        _state.update {
            it.copy(
                phase = Phase.Loading,
                surah = surah,
                ayahInSurah = ayah,
                reciter = reciter,
                autoplay = autoplay,
                showCompletionMessage = false
            )
        }
    }

    private fun ensureLookahead(c: MediaController, surah: Int, ayah: Int, reciter: Reciter?) {
        val r = reciter ?: return
        // An ayah is appended only when the current item is the last one, so the queue stays
        // exactly one ayah ahead.
        if (c.currentMediaItemIndex + 1 >= c.mediaItemCount) {
            QuranPlaybackQueue.nextAyah(surah, ayah, autoplay = true)?.let { next ->
                c.addMediaItem(QuranPlaybackQueue.buildMediaItem(next.first, next.second, r))
            }
        }
    }

    private fun onPlaylistExhausted() {
        // The completion message shows only when the ayah in state is the final ayah of surah 114.
        val wasSurah114 = _state.value.surah == 114 &&
            _state.value.ayahInSurah == QuranPlaybackQueue.ayahCount(114)
        controller?.stop()
        controller?.clearMediaItems()
        _state.update { it.copy(phase = Phase.Idle, showCompletionMessage = wasSurah114) }
    }

    private fun updatePhaseFromController() {
        val c = controller ?: return
        // Branches are checked in order; if no branch applies, the existing phase is kept.
        val phase = when {
            c.playbackState == Player.STATE_BUFFERING -> Phase.Loading
            c.isPlaying -> Phase.Playing
            c.playbackState == Player.STATE_READY && !c.isPlaying -> Phase.Paused
            c.playbackState == Player.STATE_IDLE && _state.value.isActive -> Phase.Paused
            else -> _state.value.phase
        }
        _state.update { it.copy(phase = phase) }
    }

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            // STATE_ENDED arrives when the last queued item finishes with nothing appended after
            // it.
            if (playbackState == Player.STATE_ENDED) {
                onPlaylistExhausted()
            } else {
                updatePhaseFromController()
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            updatePhaseFromController()
        }

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            val c = controller ?: return
            val item = mediaItem ?: return
            val (surah, ayah) = parseMediaId(item.mediaId) ?: return
            val s = _state.value
            val isAutoTransition = reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO
            // With autoplay off the player pauses and seeks back to the ayah that just ended, so
            // state keeps pointing at it. At index 0 there is nothing to return to, so state moves
            // to the new ayah instead.
            if (isAutoTransition && !s.autoplay) {
                suppressNextTransitionStateUpdate = false
                c.pause()
                if (c.currentMediaItemIndex > 0) {
                    c.seekToPreviousMediaItem()
                } else {
                    _state.update { it.copy(surah = surah, ayahInSurah = ayah) }
                }
                return
            }
            // Only automatic transitions are logged; seeks and skips are not.
            if (isAutoTransition) {
                appContext?.let { ctx ->
                    FirebaseAnalyticsHelper.logQuranAutoplayAyahPlayed(
                        ctx,
                        surah,
                        ayah,
                        s.reciter?.name ?: "unknown"
                    )
                }
            }
            _state.update { it.copy(surah = surah, ayahInSurah = ayah) }
            // Uses the autoplay value read before the update above, and grows the queue only while
            // autoplay is on.
            if (s.autoplay) {
                ensureLookahead(c, surah, ayah, s.reciter)
            }
            updatePhaseFromController()
        }

        override fun onPlayerError(error: PlaybackException) {
            // Errors leave the queue in place and mark playback Paused so it can be resumed.
            _state.update { it.copy(phase = Phase.Paused) }
        }
    }

    /**
     * Expects ids of at least four colon-separated parts starting with "quran". For example,
     * "quran:2:255:x" gives (2, 255), while an id with three parts or a non-numeric surah gives
     * null.
     */
    private fun parseMediaId(mediaId: String?): Pair<Int, Int>? {
        if (mediaId == null) return null
        val parts = mediaId.split(":")
        if (parts.size < 4 || parts[0] != "quran") return null
        val surah = parts[1].toIntOrNull() ?: return null
        val ayah = parts[2].toIntOrNull() ?: return null
        return surah to ayah
    }
}
