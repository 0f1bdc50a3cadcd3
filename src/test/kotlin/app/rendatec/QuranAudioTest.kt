package app.rendatec

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** J36: playing an ayah queues it in the media session; the mini player skips across surahs and jumps to it. */
@RunWith(AndroidJUnit4::class)
class QuranAudioTest {
    @get:Rule val compose = createComposeRule()

    private fun idleUntil(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    /** A fresh service that the app's bindService reaches, as the system hands it over. */
    private fun boundService(app: Application): ServiceController<QuranAudioService> {
        val service = Robolectric.buildService(QuranAudioService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, QuranAudioService::class.java),
            service.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE)),
        )
        return service
    }

    @Test fun playQueuesTheAyahAndTheMiniPlayerSkipsIntoTheNextSurah() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // No host listens here: the stream fails and the session stays Paused, which is enough for the queue.
        System.setProperty(QuranPlaybackQueue.AUDIO_URL_SETTING, "http://127.0.0.1:9")
        val service = boundService(app)
        var navigated: Pair<Int, Int>? = null
        compose.setContent { QuranMiniPlayerBar(onNavigate = { s, a -> navigated = s to a }) }

        QuranAudioController.play(app, 1, 7, RECITERS.first())
        idleUntil { QuranAudioController.state.value.ayahInSurah == 7 }
        val player = service.get().sessions.single().player
        assertEquals(listOf("quran:1:6:ar.alafasy", "quran:1:7:ar.alafasy", "quran:2:1:ar.alafasy"),
            (0 until player.mediaItemCount).map { player.getMediaItemAt(it).mediaId })
        assertEquals("http://127.0.0.1:9/quran/audio/128/ar.alafasy/7.mp3",
            player.getMediaItemAt(1).localConfiguration!!.uri.toString())

        compose.onNodeWithText("Surah 1 · Ayah 7").assertExists()
        compose.onNodeWithContentDescription("Next ayah").performClick()
        idleUntil { QuranAudioController.state.value.surah == 2 }
        compose.onNodeWithText("Surah 2 · Ayah 1").performClick()
        assertEquals(2 to 1, navigated)
        QuranAudioController.stop()
        service.destroy()
    }

    @Test fun requestsBeforeTheConnectionShareOneControllerAndControlsReconnectAfterTheSessionGoes() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        System.setProperty(QuranPlaybackQueue.AUDIO_URL_SETTING, "http://127.0.0.1:9")
        val first = boundService(app)
        QuranAudioController.play(app, 1, 1, RECITERS.first())
        QuranAudioController.play(app, 1, 2, RECITERS.first())
        idleUntil { QuranAudioController.state.value.ayahInSurah == 2 }
        shadowOf(Looper.getMainLooper()).idle()
        val session = first.get().sessions.single()
        // The app's one controller, and the one the service keeps for its media notification.
        assertEquals(2, session.connectedControllers.size)

        // The service goes away (its session and controllers with it); the next press connects anew.
        first.destroy()
        shadowOf(Looper.getMainLooper()).idle()
        val second = boundService(app)
        QuranAudioController.play(app, 112, 1, RECITERS.first())
        idleUntil { QuranAudioController.state.value.surah == 112 }
        assertEquals("quran:112:1:ar.alafasy", second.get().sessions.single().player.currentMediaItem?.mediaId)
        QuranAudioController.stop()
        second.destroy()
    }
}
