package app.rendatec

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Shared by the halal tests: a fresh stand-in (seed of stubs/supabase/seed.json) and waiting on the main looper. */
object HalalTestSupport {
    fun freshBackend() {
        Backend.reset()
        runBlocking { runCatching { RendaTecApp.supabaseClient.auth.signOut() } }
    }

    fun viewModel() = RestaurantViewModel(ApplicationProvider.getApplicationContext<Application>())

    fun signIn() = runBlocking {
        RendaTecApp.supabaseClient.auth.signInWith(Email) { email = "halal@example.com"; password = "secret123" }
    }

    /** Runs the main looper a task at a time until the condition holds (view-model work resumes there). */
    fun await(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        val looper = shadowOf(Looper.getMainLooper())
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            if (looper.isIdle) Thread.sleep(20) else looper.runOneTask()
        }
    }
}
