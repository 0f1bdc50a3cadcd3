/*
 * Drives the calendar planner through CalendarSawmScreen and its CalendarViewModel, checking
 * fasting, haidh logging, qadha counts, cycle prediction, fertile-window consent and the sunnah
 * and forbidden day lists. Each test mixes taps on English labels with direct view-model calls
 * inside runOnIdle, then checks both the visible text and what CalendarPrefs stored. setUp clears
 * both preference files and the session, so the view model starts with no data and makes no remote
 * pull. Days are computed relative to today through CalendarLogBuilder and CalendarHijriUtil, so
 * the assertions hold on any run day.
 */
package app.rendatec

import android.Manifest
import android.content.Context
import android.content.res.Resources
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.runBlocking
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The shared header's two strings have no value on this branch yet (other areas write them). */
@Suppress("DEPRECATION")
private class HeaderStrings(base: Resources) : Resources(base.assets, base.displayMetrics, base.configuration) {
    /**
     * For the two header ids a failed lookup gives empty text instead of an exception, so the
     * header can still compose; every other id goes straight to the base lookup.
     */
    override fun getString(id: Int): String = when (id) {
        R.string.settings_title, R.string.home_profile_content_desc -> runCatching { super.getString(id) }.getOrDefault("")
        else -> super.getString(id)
    }
}

/** The Planner tab (issue 8) driven through CalendarSawmScreen and its view model. */
@RunWith(AndroidJUnit4::class)
class CalendarPlannerTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * The same application context the view model writes prefs through, so reads here see its
     * saves.
     */
    private val ctx: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        Backend.url
        Backend.reset()
        // commit writes synchronously, so the view model never starts on leftover data.
        ctx.getSharedPreferences("calendar_prefs", Context.MODE_PRIVATE).edit().clear().commit()
        ctx.getSharedPreferences("rendatec_prefs", Context.MODE_PRIVATE).edit().clear().commit()
        // signed out: the view model's start-up pull does nothing
        runBlocking { RendaTecApp.supabaseClient.auth.clearSession() }
    }

    private fun screen(): CalendarViewModel {
        forgetFormerTestsApplication()
        compose.setContent {
            val base = LocalContext.current.resources
            // Remembered so recomposition keeps one wrapper instead of building a new Resources
            // each time.
            val res = remember { HeaderStrings(base) }
            CompositionLocalProvider(LocalResources provides res) {
                CalendarSawmScreen(null, null)
            }
        }
        // Fetches CalendarViewModel from the activity's store; the tests rely on it being the
        // instance the screen shows, since their direct calls must change what is on screen.
        return ViewModelProvider(compose.activity)[CalendarViewModel::class.java]
    }

    /**
     * A negative n gives a future day, e.g. daysAgo(-23) is 23 days ahead.
     */
    private fun daysAgo(n: Int): String =
        CalendarLogBuilder.dateKey(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -n) })

    /** n days ago, or the nearest earlier day on which fasting isn't forbidden (a run may fall on an Eid). */
    private fun fastDay(n: Int): String = generateSequence(n) { it + 1 }
        .map { Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -it) } }
        .first { !CalendarHijriUtil.isForbiddenFastDay(it) }.let(CalendarLogBuilder::dateKey)

    private fun hijriKey(year: Int, month: Int, day: Int) =
        CalendarLogBuilder.dateKey(CalendarHijriUtil.hijriToGregorian(year, month, day))

    @Test
    fun fastIsLoggedAndRefusedOnHaidhOrForbiddenDays() {
        val vm = screen()
        val today = fastDay(0)
        // Selecting through the view model puts the day's buttons on screen for the click below.
        compose.runOnIdle { vm.selectDay(today) }
        // The button can lie below the visible area, so it is scrolled to before the click.
        compose.onNodeWithText("Mark fasted").performScrollTo().performClick()
        compose.onNodeWithText("Unmark fast").assertExists()
        assertEquals(setOf(today), CalendarPrefs.loadFastedDates(ctx))

        // marking the fasted day as haidh removes the fast, and it can't be logged again
        compose.runOnIdle {
            // Order matters: the feature must be on before toggleHaidh, and toggleFast runs after
            // the day is haidh, so it must be refused.
            vm.updateHaidhFeatureOn(true)
            vm.toggleHaidh(today)
            vm.toggleFast(today)
            // 1 Shawwal (Eid al-Fitr) is forbidden
            vm.toggleFast(hijriKey(1447, 10, 1))
        }
        // An empty set covers all three steps: the fast was removed and neither later toggle added
        // one.
        assertTrue(CalendarPrefs.loadFastedDates(ctx).isEmpty())
    }

    @Test
    fun haidhDaysCarryFlowAndSymptoms() {
        val vm = screen()
        val day = CalendarCycleDetector.todayKey()
        compose.runOnIdle {
            vm.updateHaidhFeatureOn(true)
            // The options are on before the day is selected, so the flow and symptom controls are
            // shown for it.
            vm.updateHaidhOption(CalendarPrefs.HaidhOption.FLOW_INTENSITY, true)
            vm.updateHaidhOption(CalendarPrefs.HaidhOption.SYMPTOM_LOGGING, true)
            vm.selectDay(day)
        }
        compose.onNodeWithText("Mark haidh").performScrollTo().performClick()
        compose.onNodeWithText("Medium").performScrollTo().performClick()
        compose.onNodeWithText("Cramps").performScrollTo().performClick()
        assertEquals(setOf(day), CalendarPrefs.loadHaidhDates(ctx))
        // Medium is stored as flow level 2.
        assertEquals(2, CalendarPrefs.loadFlow(ctx, day))
        assertEquals(listOf("cramps"), CalendarPrefs.loadSymptoms(ctx, day))
        // A single haidh day marked today makes it day 1 of the period.
        compose.runOnIdle { assertEquals(1, vm.currentPeriodDay) }

        // unmarking the day clears its flow
        compose.onNodeWithText("Remove haidh").performScrollTo().performClick()
        assertNull(CalendarPrefs.loadFlow(ctx, day))
        assertTrue(CalendarPrefs.loadHaidhDates(ctx).isEmpty())
    }

    @Test
    fun qadhaOwedAndMadeUpWithRamadanCountdown() {
        val vm = screen()
        compose.onNodeWithText("Set days").performClick()
        // In the dialog the count field is the only node with a set-text action.
        compose.onNode(hasSetTextAction()).performTextReplacement("3")
        compose.onNodeWithText("Done").performClick()
        // Day 2 of month 10 in the qadha year, just after Eid, counts as one made-up fast: 1 of 3.
        compose.runOnIdle { vm.toggleFast(hijriKey(vm.qadhaHijriYear, 10, 2)) }
        compose.onNodeWithText("1 of 3 made up").assertExists()
        assertEquals(3, CalendarPrefs.loadQadhaOwed(ctx, vm.qadhaHijriYear))

        // a haidh day in the qadha year's Ramadan adds a day owed
        compose.runOnIdle {
            vm.updateHaidhFeatureOn(true)
            // A haidh day in that year's Ramadan raises the owed count from 3 to 4 while the
            // made-up count stays 1.
            vm.toggleHaidh(hijriKey(vm.qadhaHijriYear, 9, 5))
        }
        compose.onNodeWithText("1 of 4 made up").assertExists()
        assertEquals(4, CalendarPrefs.loadQadhaOwed(ctx, vm.qadhaHijriYear))

        val ramadanYear = CalendarHijriUtil.gregorianToHijri(CalendarHijriUtil.getNextRamadanStart()).year
        // The text combines the days left and the Hijri year of the next Ramadan start.
        compose.onNodeWithText("${CalendarHijriUtil.daysUntilNextRamadan()} days until Ramadan $ramadanYear").assertExists()
    }

    @Test
    fun qadhaCountsOnlyFastsAfterItsRamadan() {
        val vm = screen()
        compose.runOnIdle {
            vm.updateQadhaOwed(3)
            // a fast in the qadha year's own Ramadan and one of the year before make up nothing
            vm.toggleFast(hijriKey(vm.qadhaHijriYear, 9, 16))
            // Month 11 of the previous year lies before the qadha year's Ramadan, so with the
            // Ramadan fast itself it gives 0 of 3.
            vm.toggleFast(hijriKey(vm.qadhaHijriYear - 1, 11, 5))
        }
        compose.onNodeWithText("0 of 3 made up").assertExists()
    }

    @Test
    fun historyChartWithoutCompletedCyclesShowsItsEmptyState() {
        // Two cycles whose last argument is null; with these the card must show its empty-state
        // text.
        val open = listOf(Cycle("2026-01-01", "2026-01-05", 5, null), Cycle("2026-02-01", "2026-02-05", 5, null))
        compose.setContent { CalendarHistoryChartCard(true, true, open, 28, 0) }
        compose.onNodeWithText("No completed cycles yet.").assertExists()
    }

    @Test
    fun cyclePredictionFromThreeLoggedPeriods() {
        val vm = screen()
        compose.runOnIdle {
            vm.updateHaidhFeatureOn(true)
            vm.updateHaidhOption(CalendarPrefs.HaidhOption.CYCLE_PREDICTIONS, true)
            // Three five-day periods starting 61, 33 and 5 days ago: gaps of 28 and 28 give an
            // average of 28. The next start is 5 days ago + 28 = 23 days ahead, ovulation 14 days
            // before that (9 ahead), and the fertile window starts 5 days before ovulation (4
            // ahead).
            for (start in listOf(61, 33, 5)) for (i in 0 until 5) vm.toggleHaidh(daysAgo(start - i))
        }
        val p = compose.runOnIdle { vm.cyclePrediction }
        assertEquals(3, p.cycleCount)
        assertEquals(28, p.averageCycleLength)
        assertEquals(daysAgo(-23), p.nextPeriodStart)
        assertEquals(daysAgo(-9), p.predictedOvulationDate)
        assertEquals(daysAgo(-4), p.predictedFertileStart)
        compose.onNodeWithText("Based on 3 cycles · high confidence").performScrollTo().assertExists()
    }

    @Test
    fun fertileWindowAsksForNotificationsThenForConsent() {
        val vm = screen()
        // The system permission is granted, yet the app's own notification switch starts off,
        // which is what the next prompt reports.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        compose.runOnIdle { vm.updateHaidhFeatureOn(true) }
        // the card's switches: the master switch, then one per option in enum order
        compose.onAllNodes(isToggleable())[1 + CalendarPrefs.HaidhOption.FERTILE_WINDOW.ordinal]
            .performScrollTo().performClick()
        compose.onNodeWithText("Notifications are off").assertExists()
        compose.onNodeWithText("Turn on notifications").performClick()
        compose.onNodeWithText("About the fertile window").assertExists()
        // Turning on notifications only opens the disclaimer; the fertile window stays off until
        // it is accepted.
        assertFalse(vm.fertileWindowOn)
        compose.onNodeWithText("I understand").performClick()
        compose.runOnIdle {
            assertTrue(vm.fertileWindowOn)
            assertTrue(CalendarPrefs.isFertileDisclaimerSeen(ctx))
            // Accepting also switched the app's notification master on.
            assertTrue(NotificationMasterHelper.isEnabled(ctx))
        }
    }

    @Test
    fun sunnahAndForbiddenDaysOfDhulHijjah() {
        // For each of days 1 to 15 of month 12 of 1447, builds the Gregorian month that contains
        // it and takes the one cell carrying that Hijri day and month; single fails if there are
        // none or two.
        val reasons = (1..15).associateWith { d ->
            val g = CalendarHijriUtil.hijriToGregorian(1447, 12, d)
            CalendarLogBuilder.buildMonthCells(g.get(Calendar.YEAR), g.get(Calendar.MONTH) + 1, { 0 }, { false }, { false })
                .filterIsInstance<CalendarCellEntry.Day>().single { it.log.hijriDay == d && it.log.hijriMonth == 12 }.log
        }
        // Days 1 to 8 each carry a reason ending in the month name; day 9 is Arafah and day 10 is
        // forbidden as Eid.
        for (d in 1..8) assertTrue(reasons.getValue(d).sunnahReasons.any { it.endsWith("Dhul Hijjah") })
        assertTrue(reasons.getValue(9).sunnahReasons.contains("Day of Arafah (9 Dhul Hijjah)"))
        assertEquals("Eid al-Adha (10 Dhul Hijjah)", reasons.getValue(10).forbiddenReason)
        for (d in 11..13) {
            assertTrue(reasons.getValue(d).isForbiddenDay)
            // The three days after Eid are forbidden and carry no sunnah reason, even though day
            // 13 is normally one of the white days.
            assertTrue(reasons.getValue(d).sunnahReasons.isEmpty())
        }
        // Only days 14 and 15 are left with the Ayyam al-Bid reason.
        for (d in 14..15) assertTrue(reasons.getValue(d).sunnahReasons.any { it.startsWith("Ayyam al-Bid") })

        // the cards under the grid for the month of Eid al-Adha
        val eid = CalendarHijriUtil.hijriToGregorian(1447, 12, 10)
        compose.setContent {
            // Both info sections are given the Gregorian year and the one-based month of Eid.
            CalendarSunnahInfoSection(eid.get(Calendar.YEAR), eid.get(Calendar.MONTH) + 1)
            CalendarHaramInfoSection(eid.get(Calendar.YEAR), eid.get(Calendar.MONTH) + 1)
        }
        compose.onNodeWithText("Forbidden fasting days").assertExists()
        compose.onNodeWithText("Eid al-Adha").assertExists()
        // Matched as a substring, since only the start of the Tasyrik label is fixed here.
        compose.onNodeWithText("Tasyrik (11", substring = true).assertExists()
    }

    @Test
    fun dateKeysStayAsciiInAnyAppLanguage() {
        val saved = Locale.getDefault()
        try {
            // A Persian default locale formats numbers with non-ASCII digits, which the key must
            // not pick up.
            Locale.setDefault(Locale.forLanguageTag("fa"))
            assertEquals("2026-03-01", CalendarLogBuilder.dateKey(2026, 3, 1))
        } finally {
            // Restored in finally so later tests in the same JVM keep the original locale even if
            // the assertion fails.
            Locale.setDefault(saved)
        }
    }
}
