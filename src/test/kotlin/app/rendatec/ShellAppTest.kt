/*
 * Runs Robolectric tests of the app shell. Each test launches MainActivity through AppDriver and
 * feeds it string steps such as taps, scrolls, typed text, waits, new intents and widget actions.
 * It then asserts on the Compose tree, shared preferences, the shadowed AlarmManager and the
 * Backend's dumps. quietStart runs before each test to grant location and notification permissions
 * and to mark the notification prompt and onboarding as done, so the home screen comes up clear.
 * Tests that need a first-run state undo part of that before launching.
 */
package app.rendatec

import android.app.AlarmManager
import android.content.Context
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The shell's jobs through MainActivity, driven as the start drives it (AppDriver). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShellAppTest {
    /**
     * The rule is empty because the activity that AppDriver launches sets its own content; the
     * rule only finds and drives its nodes.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each use fetches the preferences afresh instead of holding one instance.
     */
    private val prefs get() = context.getSharedPreferences("rendatec_prefs", Context.MODE_PRIVATE)
    private val app = AppDriver(compose)

    /** Past the first-run dialogs and onboarding unless a test wants them. */
    @Before
    fun quietStart() {
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
            .grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.POST_NOTIFICATIONS)
        // commit writes synchronously, so the flags are in place before the activity reads them at
        // launch.
        prefs.edit().putBoolean("notif_prompt_shown", true).putBoolean("onboarding_complete", true).commit()
    }

    /**
     * Matches only a node with this label that is also selected, so it fails when the tab exists
     * but is not the current one.
     */
    private fun selectedTab(label: String) = compose.onNode(hasText(label) and isSelected()).assertExists()

    @Test
    fun eachTabOpensFromTheBar() {
        app.launch()
        selectedTab("Home")
        compose.onNode(hasText("The Five Pillars of Islam")).assertExists()
        listOf("Halal", "Prayer", "Planner", "Quran", "Home").forEach { tab ->
            app.step("tap:$tab")
            // Tapping Quran leaves the tab labelled Hadith selected, so that label is checked
            // instead; the last tap returns to Home.
            selectedTab(if (tab == "Quran") "Hadith" else tab)
        }
    }

    @Test
    fun widgetAndNotificationLinksLandOnTheirTab() {
        // The extra rides on the launching intent, so the first screen is already the Prayer tab.
        app.launch(listOf("extra:widget_deeplink=prayer_tracker"))
        selectedTab("Prayer")
        app.step("intent:widget_deeplink=quran_ayah,surah=2,ayah=255")
        // Gives the Quran screen a second to open the surah before its title and ayah control are
        // checked.
        app.step("wait:1000")
        selectedTab("Hadith")
        compose.onNode(hasText("2. Al-Baqarah")).assertExists()
        compose.onNode(hasContentDescription("Play ayah 255")).assertExists()
        app.step("intent:widget_deeplink=quran_journey_start")
        compose.onNode(hasText("Begin Reading Journey")).assertExists()
        // A second link replaces the sub-screen the first one opened.
        app.step("intent:widget_deeplink=hadith,hadith_source=muslim")
        compose.onNode(hasText("Sahih Muslim")).assertExists()
        app.step("intent:notification_deeplink=planner")
        selectedTab("Planner")
        // Tab index 0 is Home, as the check below confirms.
        app.step("intent:navigate_to_tab=0")
        selectedTab("Home")
    }

    @Test
    fun settingsSwitchArmsAndCancelsAlarmsAndDarkModePersists() {
        // Seeds cached prayer times so that switching notifications on has times to arm alarms
        // for.
        PrayerTimesCache.save(context, 3.14, 101.69, PrayerTimes(fajr = "05:50", dhuhr = "13:10", asr = "16:30",
            maghrib = "19:15", isha = "20:25", timezone = "Asia/Kuala_Lumpur"))
        val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        SupportPromptManager.markSupported(context)   // no interstitial's snackbar over the switches
        app.launch()
        app.step("tap:Settings")
        // The same switch is tapped twice: first it enables notifications and arms alarms, then it
        // disables them and leaves no scheduled alarm.
        app.step("tap:Prayer notifications")
        assertTrue(NotificationMasterHelper.isEnabled(context))
        assertTrue("alarms armed", alarms.scheduledAlarms.isNotEmpty())
        app.step("tap:Prayer notifications")
        assertFalse(NotificationMasterHelper.isEnabled(context))
        assertTrue("alarms cancelled", alarms.scheduledAlarms.isEmpty())

        app.step("tap:Dark mode")
        assertTrue(prefs.getBoolean("dark_mode", false))
        // Rebuilding the activity and settling for 500 ms shows that the dark-mode choice survives
        // the activity being recreated.
        app.scenario.recreate()
        app.settle(500)
        app.step("tap:Settings")
        compose.onNode(hasText("Dark theme is on")).assertExists()
    }

    @Test
    fun feedbackReachesTheBackend() {
        Backend.reset()
        SupportPromptManager.markSupported(context)   // no interstitial's snackbar over the form
        app.launch()
        // tap:4 picks the four-star rating that later appears as "stars":4 in the dump, and the
        // final wait lets the submission reach the backend.
        listOf("tap:Settings", "scroll:Send feedback", "tap:Send feedback", "tap:4", "type:What's missing?=A Qibla widget", "tap:Send", "wait:1500")
            .forEach(app::step)
        compose.onNode(hasText("Thank you for your feedback!")).assertExists()
        val rows = Backend.get("dump/feedback")
        assertTrue(rows, rows.contains("A Qibla widget") && rows.contains("\"stars\":4"))
    }

    @Test
    fun supportSheetShowsTheBillingAnswer() {
        app.launch()
        app.step("wait:4500")   // the interstitial's snackbar goes first
        listOf("tap:Settings", "scroll:Support RendaTec", "tap:Keep RendaTec free").forEach(app::step)
        // Play Billing is unavailable here: no price comes back, so the fallback shows, and the purchase fails unpaid.
        compose.onNode(hasText("Support for $2.80 / year")).assertExists()
        app.step("tap:Support for")
        compose.onNode(hasText("Unable to connect to Google Play. Please try again.")).assertExists()
        // The failed purchase must leave no supporter flag behind.
        assertFalse(prefs.contains("is_supporter"))
    }

    @Test
    fun aNonSupporterWatchesTheAdsForTheAdFreeWindow() {
        app.launch()
        // Onboarding is complete, so the interstitial shows at the start and counts as the first ad.
        compose.onNode(hasText("1/2 ad watched")).assertExists()
        app.step("wait:4500")   // the snackbar over the card goes
        // This tap must start the ad-free window, which shows on the card and is reported by
        // RewardedAdManager.
        app.step("tap:No popups 24h")
        compose.onNode(hasText("No popups active")).assertExists()
        assertTrue(RewardedAdManager.isAdFreeActive(context))
    }

    @Test
    fun aNonSupportersWidgetIsLockedAndItsTapOpensTheSupportSheet() {
        app.launch()
        // Adds the wide prayer widget for a reader who has not supported the app, so the widget
        // should render locked.
        app.step("widget:PrayerWide")
        app.step("widgettap:Premium Widget")   // fails unless the widget shows its locked content
        compose.onNode(hasText("Support for $2.80 / year")).assertExists()
    }

    @Test
    fun onboardingStartsOnceNoDialogIsUpAndLocksTheBar() {
        prefs.edit().putBoolean("onboarding_complete", false).commit()
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
            .denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        app.launch()
        app.step("wait:1500")
        // The location rationale is up, so the walk-through waits for it.
        assertEquals(0, compose.onAllNodes(hasText("Your Prayer Tracker")).fetchSemanticsNodes().size)
        app.step("tap:Not now")
        app.step("wait:1500")
        compose.onNode(hasText("Your Prayer Tracker")).assertExists()
        app.step("tap:Got it — show me more")
        app.step("tap:Prayer")          // locked to the Halal tab
        // Onboarding keeps Home selected after the Prayer tap; only Halal can be opened.
        selectedTab("Home")
        app.step("tap:Halal")
        selectedTab("Halal")
        compose.onNode(hasText("Halal Restaurants Directory")).assertExists()
    }
}
