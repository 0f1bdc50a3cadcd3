package app.rendatec

/**
 * Test helper: the prayer-times stand-in of stubs/prayertimes (AlAdhan timings and JAKIM e-solat,
 * computed with the npm package adhan; `npm ci --prefix stubs/prayertimes` installs it), started
 * once per test JVM on a free port and named to PrayerTimesRepository through its two settings.
 */
object PrayerTimesStandIn {
    val url: String by lazy {
        standIn("stubs/prayertimes/server.js", listOf(PrayerTimesRepository.ALADHAN_URL_SETTING, PrayerTimesRepository.JAKIM_URL_SETTING))
    }
}

/**
 * Starts the stand-in `node SCRIPT 0 ARGS` once per test JVM (0: a free port; it prints `LISTENING <port>`)
 * and sets each of SETTINGS to its URL. Robolectric loads this code anew in each sandbox, so a stand-in
 * already started is found again through a system property.
 */
fun standIn(script: String, settings: List<String>, args: List<String> = emptyList()): String {
    val started = "rendatec.test.$script"
    System.getProperty(started)?.let { return it }
    val process = ProcessBuilder(listOf("node", script, "0") + args).redirectError(ProcessBuilder.Redirect.INHERIT).start()
    Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
    val line = process.inputStream.bufferedReader().readLine() ?: error("$script did not start")
    val url = "http://127.0.0.1:" + line.removePrefix("LISTENING ").trim()
    (settings + started).forEach { System.setProperty(it, url) }
    return url
}
