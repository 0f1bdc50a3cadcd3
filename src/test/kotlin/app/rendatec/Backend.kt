package app.rendatec

import java.io.File
import java.net.HttpURLConnection
import java.net.URI

/**
 * Test helper: the Supabase stand-in of stubs/supabase, started once per test JVM (on a free port,
 * with stubs/supabase/seed.json when present) and named to the app through its one setting,
 * RendaTecApp.SUPABASE_URL_SETTING.
 */
object Backend {
    val url: String by lazy {
        val seed = File("stubs/supabase/seed.json")
        standIn("stubs/supabase/server.js", listOf(RendaTecApp.SUPABASE_URL_SETTING), if (seed.exists()) listOf(seed.path) else emptyList())
    }

    /** Empties the stand-in (and reloads its seed) so a test starts from a known state. */
    fun reset() {
        val c = URI("$url/__test/reset").toURL().openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        check(c.responseCode in 200..299) { "reset failed: ${c.responseCode}" }
        c.disconnect()
    }

    /** GET of a /__test/ endpoint of the stand-in, e.g. "dump/feedback". */
    fun get(path: String): String = URI("$url/__test/$path").toURL().readText()
}
