package app.rendatec

import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ContextWrapper
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.compose.ui.test.isToggleable
import androidx.media3.session.MediaSessionService
import kotlin.math.cos
import kotlin.math.sin
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSensor
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.glance.ExperimentalGlanceApi
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.compose
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import android.widget.FrameLayout
import kotlinx.coroutines.runBlocking
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The start: runs RendaTec under Robolectric, its host, on a 320x800 dp phone screen with the device parts that
 * a phone gives (stubs/device: fused location, a geocoder, audio output; a rotation-vector sensor; no credential provider;
 * services started and bound as the system does) and the stand-ins of stubs/ (Supabase, prayer times, Quran audio).
 * Not named *Test, so surefire skips it:   mvn -q test-compile exec:exec@start -Dapp.steps='STEPS'
 * STEPS (also -Dapp.steps or $APP_STEPS), separated by ';', applied in order; the texts on screen are
 * printed after each:
 *   extra:k=v,k2=v2      launch intent extras (before the first other step; ints and booleans typed)
 *   link:URI             launch with ACTION_VIEW on URI (e.g. rendatec://reset-password)
 *   tap:TEXT[#N]         tap the first (N-th) node whose text or content description contains TEXT
 *   toggle:TEXT          tap the switch, checkbox or unnamed button nearest to TEXT: in its row, else just under it
 *   type:LABEL=VALUE     type VALUE into the text field labelled LABEL (no LABEL: the first field)
 *   scroll:TEXT          scroll until TEXT is shown
 *   back | wait:MS       press Back (to the sheet, dialog or menu on top) | let MS milliseconds pass
 *   grant | deny         answer the pending permission request; grant:PERMISSION grants it outright
 *   pick:FILE            answer the pending picker (e.g. a photo) with FILE
 *   location:LAT,LON     set the device's location fix
 *   heading:DEG          the compass (rotation-vector sensor) reads DEG degrees from north
 *   notif:TEXT           tap the notification, or its action, showing TEXT (notifications are printed after each step)
 *   alarms | alarms:all  fire the due (or all) alarms set in AlarmManager
 *   broadcast:ACTION[@.Receiver][?k=v&k=v]   send a broadcast
 *   intent:k=v,...       deliver a new intent (onNewIntent) with these extras
 *   shot[:FILE]          write a screenshot (default target/screenshots/start.png)
 *   widget:NAME          place a home-screen widget (PrayerThin, PrayerWide, QuranJourney, DailyInspiration)
 *   widgettap:TEXT       tap the widget's view showing TEXT (or its clickable parent)
 * An activity started for another app (a site, the dialer, maps, a share) is printed as [opened: ACTION DATA].
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// 320 dp wide: on a wider screen Robolectric never settles a Compose dialog that holds a text field (its bug 8460);
// 800 dp tall, so Home's prayer pills show their checks.
@Config(qualifiers = "w320dp-h800dp", shadows = [FusedLocationStandIn::class, GeocoderStandIn::class, PacedAudioTrack::class])
class LaunchApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun launch() {
        val steps = (System.getProperty("app.steps")?.takeIf { it.isNotEmpty() } ?: System.getProperty("app.clicks")?.takeIf { it != "0" }
            ?: System.getenv("APP_STEPS") ?: "").split(';').map { it.trim() }.filter { it.isNotEmpty() }
        val (launchSteps, rest) = steps.partition { it.startsWith("extra:") || it.startsWith("link:") }
        val driver = AppDriver(compose)
        driver.bindAudioService()
        driver.launch(launchSteps)
        driver.printScreen("start")
        rest.forEach { step -> driver.step(step); driver.printScreen(step) }
        driver.scenario.close()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(LaunchApp::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}

/** AndroidViewModelFactory keeps the first Application in a static field; each test has its own. */
fun forgetFormerTestsApplication() =
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)

/** No credential service, as on a device without a provider: Credential Manager answers with an error. */
fun removeCredentialService(vararg contexts: Context) =
    contexts.forEach { Shadow.extract<ShadowContextImpl>(it).removeSystemService(Context.CREDENTIAL_SERVICE) }

/** Every text that inflated views (a widget's) show. */
fun viewTexts(v: View?): List<String> = when (v) {
    is TextView -> listOf(v.text.toString())
    is ViewGroup -> (0 until v.childCount).flatMap { viewTexts(v.getChildAt(it)) }
    else -> emptyList()
}

/** Drives MainActivity as a user and the device would; used by the start and by the shell tests. */
class AppDriver(val compose: ComposeTestRule) {
    val app: Application = ApplicationProvider.getApplicationContext()
    lateinit var scenario: ActivityScenario<MainActivity>
    lateinit var activity: MainActivity

    fun launch(launchSteps: List<String> = emptyList()) {
        Backend.url   // the Supabase stand-in, as in the tests
        PrayerTimesStandIn.url
        standIn("stubs/quranaudio/server.js", listOf(QuranPlaybackQueue.AUDIO_URL_SETTING))
        forgetFormerTestsApplication()
        removeCredentialService(app.baseContext)
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR))
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(30_000, 0) }   // every sound plays for 30 s
        val intent = Intent(app, MainActivity::class.java)
        launchSteps.forEach { s ->
            if (s.startsWith("link:")) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(s.removePrefix("link:")))
            else putExtras(intent, s.removePrefix("extra:"), ',')
        }
        scenario = ActivityScenario.launch(intent)
        scenario.onActivity { activity = it }
        removeCredentialService((activity as ContextWrapper).baseContext)
        settle(1500)
    }

    /** The Quran audio service, bound as the system binds it when the app connects its media controller (the start's). */
    fun bindAudioService() {
        val audio = Robolectric.buildService(QuranAudioService::class.java).create()
        services[QuranAudioService::class.java.name] = audio
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, QuranAudioService::class.java),
            audio.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE)))
    }

    fun step(step: String) {
        val name = step.substringBefore(':')
        val arg = step.substringAfter(':', "")
        when (name) {
            "tap" -> Regex("(.*)#(\\d+)").matchEntire(arg)?.let { tap(it.groupValues[1], it.groupValues[2].toInt()) } ?: tap(arg)
            "toggle" -> toggle(arg)
            "pick" -> {
                val picker = shadowOf(activity).nextStartedActivityForResult ?: error("no picker is pending")
                shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(arg).absoluteFile)))
            }
            "location" -> FusedLocationStandIn.setFix(arg.substringBefore(',').trim().toDouble(), arg.substringAfter(',').trim().toDouble())
            "heading" -> {
                // A rotation about the device's z axis by -DEG: SensorManager reads it as an azimuth of DEG.
                val half = Math.toRadians(-arg.toDouble()) / 2
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)!!).setTimestamp(System.nanoTime())
                    .setValues(floatArrayOf(0f, 0f, sin(half).toFloat(), cos(half).toFloat())).build())
            }
            "notif" -> tapNotification(arg)
            "type" -> {
                val label = arg.substringBefore('=', ""); val value = arg.substringAfter('=')
                val matcher = if (label.isEmpty()) hasSetTextAction() else hasSetTextAction() and hasText(label, substring = true)
                compose.onAllNodes(matcher).onFirst().performTextInput(value)
            }
            "scroll" -> scrollTo(arg)
            "back" -> pressBack()
            "wait" -> settle(arg.toLong())
            "grant", "deny" -> answerPermission(name == "grant", arg)
            "alarms" -> fireAlarms(arg == "all")
            "broadcast" -> {
                val action = arg.substringBefore('?').substringBefore('@')
                val intent = Intent(action).setPackage(app.packageName)
                if ('@' in arg.substringBefore('?')) intent.component = ComponentName(app.packageName, app.packageName + arg.substringBefore('?').substringAfter('@'))
                if ('?' in arg) putExtras(intent, arg.substringAfter('?'), '&')
                app.sendBroadcast(intent)
            }
            "intent" -> MainActivity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).apply { isAccessible = true }
                .invoke(activity, putExtras(Intent(app, MainActivity::class.java), arg, ','))
            "shot" -> screenshot(arg.ifEmpty { "target/screenshots/start.png" })
            "widget" -> placeWidget(arg)
            "widgettap" -> tapWidget(arg)
            else -> error("unknown step: $step")
        }
        settle(300)
    }

    /** Taps the n-th TEXT: clickable nodes named exactly so first, then any node, then a substring match. */
    fun tap(text: String, n: Int = 1) {
        val exact = hasText(text) or hasContentDescription(text)
        val node = listOf(
            { compose.onAllNodes(exact and hasClickAction()) },
            { compose.onAllNodes(exact, useUnmergedTree = true) },
            { compose.onAllNodes(hasText(text, substring = true) or hasContentDescription(text, substring = true), useUnmergedTree = true) }
        ).firstOrNull { it().fetchSemanticsNodes().size >= n }?.invoke()?.get(n - 1)
            ?: error("nothing on screen named '$text'" + if (n > 1) " $n times" else "")
        runCatching { node.performScrollTo() }   // scrolled into view first, as a user would
        node.performClick()
    }

    private fun scrollTo(text: String) = try {
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text, substring = true))
    } catch (e: Throwable) {
        compose.onAllNodes(hasText(text, substring = true), useUnmergedTree = true).onFirst().performScrollTo()
    }

    /**
     * Taps the switch, checkbox or unnamed button (no text, no description) nearest to TEXT's height in TEXT's row,
     * else the nearest just under TEXT; TEXT (shown exactly so, else within a text) is scrolled into view first.
     * A node around TEXT is not beside it.
     */
    private fun toggle(text: String) {
        runCatching { scrollTo(text) }
        val label = (compose.onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().firstOrNull()
            ?: compose.onAllNodes(hasText(text, substring = true), useUnmergedTree = true).onFirst().fetchSemanticsNode()).boundsInRoot
        val unnamed = SemanticsMatcher("unnamed button") { n ->
            SemanticsActions.OnClick in n.config && listOf(SemanticsProperties.Text, SemanticsProperties.ContentDescription).none { it in n.config }
        }
        val toggles = compose.onAllNodes(isToggleable() or unnamed)
        val beside = toggles.fetchSemanticsNodes().withIndex().map { (i, n) -> i to n.boundsInRoot }
            .filterNot { (_, b) -> b.left <= label.left && b.top <= label.top && b.right >= label.right && b.bottom >= label.bottom }
        val inRow = beside.filter { (_, b) -> b.bottom > label.top && b.top < label.bottom }
        val under = beside.filter { (_, b) -> b.top >= label.bottom && b.right > label.left && b.left < label.right }
        val nearest = inRow.ifEmpty { under }.minByOrNull { (_, b) -> kotlin.math.abs(b.center.y - label.center.y) }
            ?: error("no switch beside '$text'")
        toggles[nearest.first].performClick()
    }

    /** Back goes to the window on top, as a phone's does: a sheet, dialog or menu over the activity first. */
    private fun pressBack() {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val roots = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
        val top = roots.lastOrNull { it.isAttachedToWindow && it.visibility == View.VISIBLE }
        if (top == null || top == activity.window.decorView) activity.onBackPressedDispatcher.onBackPressed()
        else listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { top.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
    }

    /** Lets the main looper, the compose clock and background work run for about ms. */
    fun settle(ms: Long) {
        var left = ms
        while (left > 0) {
            val d = minOf(left, 100L)
            Thread.sleep(d)
            ShadowLooper.idleMainLooper(d, java.util.concurrent.TimeUnit.MILLISECONDS)   // the looper's clock too (delays)
            compose.mainClock.advanceTimeBy(d)
            runServices()
            left -= d
        }
        compose.waitForIdle()
    }

    private val sensors get() = app.getSystemService(SensorManager::class.java)!!
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    private val services = mutableMapOf<String, ServiceController<out Service>>()
    private var startId = 0

    /** Creates and starts the services the app started, as the system would; ends those stopped (unless bound). */
    @Suppress("UNCHECKED_CAST")
    private fun runServices() {
        val shadowApp = shadowOf(app)
        generateSequence { shadowApp.nextStartedService }.forEach { intent ->
            val name = intent.component?.className ?: return@forEach
            val service = services.getOrPut(name) { Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create() }
            service.withIntent(intent).startCommand(0, ++startId)
        }
        generateSequence { shadowApp.nextStoppedService }.forEach { intent -> intent.component?.className?.let { stopService(it) } }
        services.filter { (_, s) -> shadowOf(s.get()).isStoppedBySelf }.keys.forEach(::stopService)
    }

    private fun stopService(name: String) {
        if (name != QuranAudioService::class.java.name) services.remove(name)?.destroy()
    }

    /** Taps the posted notification, or its action, whose text holds TEXT. */
    private fun tapNotification(text: String) {
        val pending = notifications.firstNotNullOfOrNull { n ->
            n.actions.orEmpty().firstOrNull { text in it.title.toString() }?.actionIntent
                ?: n.contentIntent.takeIf { listOf(Notification.EXTRA_TITLE, Notification.EXTRA_TEXT).any { text in n.extras.getCharSequence(it).toString() } }
        } ?: error("no notification shows '$text'")
        pending.send()
        settle(300)
        deliverStartedActivity()
    }

    /** An activity the app started (from a widget or a notification) reaches MainActivity as a new intent. */
    private fun deliverStartedActivity() {
        shadowOf(app).nextStartedActivity?.let { step("intent:" + it.extras!!.keySet().joinToString(",") { k -> "$k=${it.extras!!.get(k)}" }) }
    }

    private fun putExtras(intent: Intent, spec: String, sep: Char): Intent {
        spec.split(sep).filter { '=' in it }.forEach { kv ->
            val k = kv.substringBefore('='); val v = kv.substringAfter('=')
            when {
                v == "true" || v == "false" -> intent.putExtra(k, v.toBoolean())
                v.toIntOrNull() != null -> intent.putExtra(k, v.toInt())
                else -> intent.putExtra(k, v)
            }
        }
        return intent
    }

    private fun answerPermission(grant: Boolean, permission: String) {
        if (permission.isNotEmpty()) {
            if (grant) shadowOf(app).grantPermissions(permission) else shadowOf(app).denyPermissions(permission)
            return
        }
        val req = shadowOf(activity).lastRequestedPermission ?: error("no permission request is pending")
        if (grant) shadowOf(app).grantPermissions(*req.requestedPermissions)
        // The system clears the activity's pending-request flag as it answers, so a later request is shown too.
        Activity::class.java.getDeclaredField("mHasCurrentPermissionsRequest").apply { isAccessible = true }.set(activity, false)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size) { result })
    }

    fun fireAlarms(all: Boolean) {
        val shadow = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val now = System.currentTimeMillis()
        shadow.scheduledAlarms.filter { all || it.triggerAtTime <= now }.forEach { alarm ->
            println("=== firing alarm at ${java.util.Date(alarm.triggerAtTime)}")
            (alarm.operation ?: alarm.showIntent)?.send()
        }
    }

    /** Every text and content description on screen, dialogs and sheets included. */
    fun texts(): List<String> = buildList {
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { add(it.text) }
            n.config.getOrNull(SemanticsProperties.EditableText)?.let { add("[field: $it]") }
            n.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { add("[image: $it]") }
            n.children.forEach(::walk)
        }
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
    }

    fun printScreen(after: String) {
        println("=== after '$after', the screen shows:")
        texts().forEach { println("  $it") }
        widgets.forEach { (name, id) -> println("  [widget $name: ${viewTexts(widgetView(id)).joinToString(" | ")}]") }
        notifications.forEach { n ->
            val texts = listOf(Notification.EXTRA_TITLE, Notification.EXTRA_TEXT).mapNotNull { n.extras.getCharSequence(it) }
            println("  [notification: ${(texts + n.actions.orEmpty().map { "action ${it.title}" }).joinToString(" | ")}]")
        }
        // Activities started for other apps, as the phone shows them opening (the latest is handed out first).
        generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed()
            .filter { it.component?.packageName != app.packageName }.forEach { println("  [opened: ${describe(it)}]") }
    }

    private fun describe(i: Intent): String = listOfNotNull(i.action, i.dataString, i.getStringExtra(Intent.EXTRA_TEXT),
        i.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)?.let(::describe)).joinToString(" ")

    private val widgets = linkedMapOf<String, Int>()
    private val appWidgets get() = shadowOf(AppWidgetManager.getInstance(app))
    /** The widget drawn now, as its Glance session would draw it, inflated as a launcher shows it. */
    @OptIn(ExperimentalGlanceApi::class)
    private fun widgetView(id: Int): View {
        val receiver = AppWidgetManager.getInstance(app).getAppWidgetInfo(id).provider.className
        val widget = (Class.forName(receiver).getDeclaredConstructor().newInstance() as GlanceAppWidgetReceiver).glanceAppWidget
        val views = runBlocking { widget.compose(app, GlanceAppWidgetManager(app).getGlanceIdBy(id), size = DpSize(250.dp, 110.dp)) }
        return views.apply(app, FrameLayout(app))
    }

    /** Bound to its receiver, as the launcher places it. */
    private fun placeWidget(name: String) {
        val id = 100 + widgets.size
        appWidgets.addBoundWidget(id, AppWidgetProviderInfo().apply { provider = ComponentName(app, "${app.packageName}.Widget${name}Receiver") })
        widgets[name] = id
    }

    /** Clicks the widget view showing TEXT; an app screen it opens reaches MainActivity as a new intent. */
    private fun tapWidget(text: String) {
        fun find(v: View?): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var view = widgets.values.firstNotNullOfOrNull { find(widgetView(it)) } ?: error("no widget shows '$text'")
        while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
        view.performClick()
        settle(500)
        deliverStartedActivity()
    }

    fun screenshot(path: String) {
        val out = File(path)
        out.absoluteFile.parentFile.mkdirs()
        val bitmap = compose.onAllNodes(isRoot()).onFirst().captureToImage().asAndroidBitmap()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== screenshot ${bitmap.width}x${bitmap.height}: ${out.absolutePath}")
    }
}
