/*
 * Plays the takbeer or adhan recording inside a foreground service that callers drive through the
 * companion's start and stop helpers, which send intents to it. onStartCommand creates the
 * notification channel, posts the foreground notification, then either starts playback or shuts
 * down, depending on the intent action. For playback it uses the cached file in filesDir if one
 * exists, else the bundled raw resource, else streams the remote URL, and afterwards refreshes the
 * cache in the background. Completion, a player error, screen-off and the stop action all end in
 * stopPlayback, which undoes the receiver, player, isPlaying flag and foreground state.
 */
package app.rendatec

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import java.io.File
import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AdhanPlayerService : Service() {

    /**
     * Holds at most one player: playAudio releases any previous one before building a new one, and
     * stopPlayback and onDestroy reset this to null.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Pairs each registerReceiver with one unregisterReceiver, since the receiver may be
     * registered only while audio plays.
     */
    private var screenOffRegistered = false
    private val serviceScope = CoroutineScope(Dispatchers.IO)

    companion object {
        const val ACTION_PLAY = "app.rendatec.ADHAN_PLAY"
        const val ACTION_STOP = "app.rendatec.ADHAN_STOP"
        const val EXTRA_PRAYER_NAME = "prayer_name"
        const val EXTRA_USE_TAKBEER = "use_takbeer"

        private const val CHANNEL_ID = "adhan_playback"
        private const val FOREGROUND_NOTIF_ID = 3001

        // Public "Audio files" bucket of the backend's storage; the host is the Supabase setting.
        private val URL_TAKBEER get() = "${RendaTecApp.supabaseClient.supabaseHttpUrl}/storage/v1/object/public/Audio%20files/takbeer.mp3"
        private val URL_ADHAN get() = "${RendaTecApp.supabaseClient.supabaseHttpUrl}/storage/v1/object/public/Audio%20files/adhan.mp3"
        private const val CACHE_TAKBEER = "takbeer_cached.mp3"
        private const val CACHE_ADHAN = "adhan_cached.mp3"

        // Kept in the companion so other code can read the state through isPlaying() without
        // binding; playAudio sets it, and stopPlayback and onDestroy clear it.
        private var isPlaying = false

        fun isPlaying() = isPlaying

        // On API 26+ startForegroundService requires the service to call startForeground soon
        // after, which onStartCommand does before acting on any action.
        fun start(context: Context, prayerName: String, useTakbeer: Boolean) {
            val intent = Intent(context, AdhanPlayerService::class.java).apply {
                action = ACTION_PLAY
                putExtra(EXTRA_PRAYER_NAME, prayerName)
                putExtra(EXTRA_USE_TAKBEER, useTakbeer)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        // Goes through onStartCommand like a play request, so the notification is briefly reposted
        // before stopPlayback removes it.
        fun stop(context: Context) {
            val intent = Intent(context, AdhanPlayerService::class.java).apply {
                action = ACTION_STOP
            }
            context.startService(intent)
        }

        // Downloads one file after the other, and each download is skipped when a non-empty copy
        // already exists.
        fun prefetchAudioCache(context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                downloadToCache(context, URL_TAKBEER, CACHE_TAKBEER)
                downloadToCache(context, URL_ADHAN, CACHE_ADHAN)
            }
        }

        // readBytes finishes before writeBytes starts, so a network failure leaves the target file
        // untouched, and the swallowed exception leaves playback to the next source.
        private fun downloadToCache(context: Context, url: String, fileName: String) {
            val file = File(context.filesDir, fileName)
            if (!file.exists() || file.length() <= 0) {
                try {
                    file.writeBytes(URL(url).readBytes())
                } catch (_: Exception) { }
            }
        }
    }

    /**
     * Pressing the power button silences playback, as the notification text tells the user.
     */
    private val screenOffReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Intent.ACTION_SCREEN_OFF) {
                stopPlayback()
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        createPlaybackChannel()

        // A missing intent or missing extras fall back to the label "Prayer" and to takbeer.
        val prayerName = intent?.getStringExtra(EXTRA_PRAYER_NAME) ?: "Prayer"
        val useTakbeer = intent?.getBooleanExtra(EXTRA_USE_TAKBEER, true) ?: true

        // Runs before the action switch, so even stop and unknown actions meet the foreground
        // requirement of startForegroundService.
        startForeground(FOREGROUND_NOTIF_ID, buildForegroundNotification(prayerName, if (useTakbeer) "Takbeer" else "Adhan"))

        when (intent?.action) {
            ACTION_PLAY -> {
                // Playback picks its source and starts on this thread before the refresh is
                // launched, so the first play uses whatever is cached at that moment.
                playAudio(useTakbeer)
                serviceScope.launch {
                    try {
                        val url = if (useTakbeer) URL_TAKBEER else URL_ADHAN
                        val cacheFile = if (useTakbeer) CACHE_TAKBEER else CACHE_ADHAN
                        val file = File(filesDir, cacheFile)
                        // Refreshes the cache after playback has started. The download finishes
                        // before the write, so a network failure leaves the existing file as it
                        // was; it goes to a side file renamed over the cache, so the player keeps
                        // reading the old file whole.
                        val tmp = File(filesDir, "$cacheFile.tmp")
                        tmp.writeBytes(URL(url).readBytes())
                        tmp.renameTo(file)
                    } catch (_: Exception) { }
                }
            }
            ACTION_STOP -> {
                stopPlayback()
            }
            else -> {
                stopForeground(true)
                stopSelf()
            }
        }

        // If the process is killed, the system does not recreate the service to resume the audio.
        return START_NOT_STICKY
    }

    /**
     * Source order, for example: a cache file of 0 bytes is skipped, so the raw resource is used
     * if it opens, and only if neither works is the URL streamed, with start deferred to the
     * prepared callback.
     */
    private fun playAudio(useTakbeer: Boolean) {
        mediaPlayer?.release()
        val cacheFileName = if (useTakbeer) CACHE_TAKBEER else CACHE_ADHAN
        val cacheFile = File(filesDir, cacheFileName)
        val remoteUrl = if (useTakbeer) URL_TAKBEER else URL_ADHAN

        val rawResId = if (useTakbeer) R.raw.takbeer else R.raw.adhan

        // Alarm usage routes the sound through the alarm volume stream rather than media volume.
        val attrs = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ALARM)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .build()

        val mp = MediaPlayer().apply {
            setAudioAttributes(attrs)
            if (cacheFile.exists() && cacheFile.length() > 0) {
                setDataSource(cacheFile.absolutePath)
                prepare()
                start()
            } else if (rawResExists(rawResId)) {
                val afd = resources.openRawResourceFd(rawResId)
                setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                afd.close()
                prepare()
                start()
            } else {
                setDataSource(remoteUrl)
                prepareAsync()
                setOnPreparedListener { it.start() }
            }
            // Returning true from the error listener marks the error as handled, so the completion
            // listener does not also run for it.
            setOnCompletionListener { stopPlayback() }
            setOnErrorListener { _, _, _ ->
                stopPlayback()
                true
            }
        }
        mediaPlayer = mp
        isPlaying = true
        // Registered only once a player exists, so the screen-off receiver is active only while
        // audio can play.
        registerScreenOffReceiver()
    }

    /**
     * Any exception while opening the resource counts as absent, which sends playAudio on to the
     * remote URL.
     */
    private fun rawResExists(resId: Int): Boolean {
        return try {
            resources.openRawResourceFd(resId)?.close()
            true
        } catch (_: Exception) {
            false
        }
    }

    private fun registerScreenOffReceiver() {
        if (!screenOffRegistered) {
            registerReceiver(screenOffReceiver, IntentFilter(Intent.ACTION_SCREEN_OFF))
            screenOffRegistered = true
        }
    }

    private fun unregisterScreenOffReceiver() {
        if (screenOffRegistered) {
            // Exceptions are ignored and the flag is cleared in every case, so later calls do not
            // retry the unregister.
            try { unregisterReceiver(screenOffReceiver) } catch (_: Exception) { }
            screenOffRegistered = false
        }
    }

    /**
     * Stops and releases the player before clearing the shared flag, then removes the notification
     * and ends the service, so the service does not outlive the audio.
     */
    private fun stopPlayback() {
        unregisterScreenOffReceiver()
        mediaPlayer?.apply {
            stop()
            release()
        }
        mediaPlayer = null
        isPlaying = false
        stopForeground(true)
        stopSelf()
    }

    /**
     * Covers the system destroying the service without stopPlayback; it releases the player
     * without calling stop first.
     */
    override fun onDestroy() {
        unregisterScreenOffReceiver()
        mediaPlayer?.release()
        mediaPlayer = null
        isPlaying = false
        super.onDestroy()
    }

    /**
     * Tapping the notification opens MainActivity with navigate_to_tab set to 0, and the Stop
     * action sends ACTION_STOP back to this service.
     */
    private fun buildForegroundNotification(prayerName: String, audioLabel: String): Notification {
        val openIntent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("navigate_to_tab", 0)
        }
        val openPending = PendingIntent.getActivity(
            this, 3301, openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Stop action via PendingIntent.getService()
        val stopIntent = Intent(this, AdhanPlayerService::class.java).apply {
            action = ACTION_STOP
        }
        val stopPending = PendingIntent.getService(
            this, 0, stopIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle("$prayerName — $audioLabel")
            .setContentText("Playing $audioLabel · Press power button to silence · Tap to open app")
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setContentIntent(openPending)
            .addAction(0, "⏹  Stop", stopPending)
            .build()
    }

    /**
     * Creating a channel whose ID already exists does not add a second one, so this runs on every
     * start command.
     */
    private fun createPlaybackChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val ch = NotificationChannel(
                CHANNEL_ID,
                "Adhan Playback",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Shown while adhan or takbeer is playing"
            }
            val mgr = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            mgr.createNotificationChannel(ch)
        }
    }
}
