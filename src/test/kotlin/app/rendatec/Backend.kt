package app.rendatec

import java.io.File
import java.net.HttpURLConnection
import java.net.URI

/**
 * Test helper: the Supabase stand-in of stubs/supabase, started once per test JVM (on a free port,
 * with stubs/supabase/seed.json when present) and named to the app through its one setting,
 * RendaTecApp.SUPABASE_URL_SETTING. Robolectric loads this class anew in each sandbox, so the
 * started server is found again through that system property.
 */
object Backend {
    val url: String by lazy {
        System.getProperty(RendaTecApp.SUPABASE_URL_SETTING)?.takeIf { System.getProperty(STARTED) != null } ?: start()
    }

    private const val STARTED = "rendatec.test.backend"

    private fun start(): String {
        val seed = File("stubs/supabase/seed.json")
        val cmd = listOf("node", "stubs/supabase/server.js", "0") + (if (seed.exists()) listOf(seed.path) else emptyList())
        val process = ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val line = process.inputStream.bufferedReader().readLine() ?: error("stand-in did not start")
        val url = "http://127.0.0.1:" + line.removePrefix("LISTENING ").trim()
        System.setProperty(RendaTecApp.SUPABASE_URL_SETTING, url)
        System.setProperty(STARTED, "1")
        return url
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
