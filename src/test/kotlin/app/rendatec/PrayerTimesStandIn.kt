package app.rendatec

/**
 * Test helper: the prayer-times stand-in of stubs/prayertimes (AlAdhan timings and JAKIM e-solat,
 * computed with the npm package adhan; `npm ci --prefix stubs/prayertimes` installs it), started
 * once per test JVM on a free port and named to PrayerTimesRepository through its two settings.
 */
object PrayerTimesStandIn {
    private const val STARTED = "rendatec.test.prayertimes"

    val url: String by lazy {
        System.getProperty(PrayerTimesRepository.ALADHAN_URL_SETTING)?.takeIf { System.getProperty(STARTED) != null } ?: start()
    }

    private fun start(): String {
        val process = ProcessBuilder("node", "stubs/prayertimes/server.js", "0").redirectError(ProcessBuilder.Redirect.INHERIT).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val line = process.inputStream.bufferedReader().readLine() ?: error("prayer-times stand-in did not start")
        val url = "http://127.0.0.1:" + line.removePrefix("LISTENING ").trim()
        System.setProperty(PrayerTimesRepository.ALADHAN_URL_SETTING, url)
        System.setProperty(PrayerTimesRepository.JAKIM_URL_SETTING, url)
        System.setProperty(STARTED, "1")
        return url
    }
}
