/*
 * Drives each halal screen through the Compose test rule against the backend, which freshBackend
 * resets before every test. Most tests build a RestaurantViewModel outside the composition so they
 * can both watch the UI and read its state. waitFor polls for text for up to ten seconds. Backend
 * effects are checked by reading Backend.get dumps of the tables the screens write to. Further
 * cases cover filters, map search, the add sheet, favourites, reports and the stacked-marker
 * sheet. Opening an operator's site is checked through the activity the application shadow
 * records.
 */
package app.rendatec

import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import com.google.android.gms.maps.model.LatLng
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import app.rendatec.HalalTestSupport.viewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each halal job driven through its screens, as a user would, against the stand-in. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class HalalScreensTest {
    @get:Rule val compose = createComposeRule()

    /**
     * Resets the seed and signs out, so every test starts signed out.
     */
    @Before fun setUp() = HalalTestSupport.freshBackend()

    /**
     * A substring match lets a short text such as "9 restaurants" match a longer label.
     */
    private fun waitFor(text: String) = compose.waitUntilAtLeastOneExists(hasText(text, substring = true), 10_000)

    @Test
    fun listLoadsOnFirstOpenSearchesAndFilters() {
        val vm = viewModel()
        compose.setContent { HalalScreen(vm) }
        waitFor("9 restaurants")
        compose.onNodeWithText("Nasi Kandar Pelita").assertExists()
        // Filter drawer: picking a country narrows the cuisines, Apply filters the list.
        fun count(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().size
        // Cards already show some "Middle Eastern" texts. Opening the drawer adds one cuisine
        // option, and picking Singapore removes it, since no Singapore restaurant serves that
        // cuisine.
        val cardsOnly = count("Middle Eastern")
        compose.onNodeWithContentDescription("Filters").performClick()
        compose.waitUntil(10_000) { count("Middle Eastern") == cardsOnly + 1 }
        compose.onNodeWithText("Singapore").performClick()
        compose.waitUntil(10_000) { count("Middle Eastern") == cardsOnly }
        compose.onNodeWithText("Apply").performClick()
        // Four of the nine seeded restaurants are in Singapore.
        waitFor("4 restaurants")
        compose.onNodeWithText("Nasi Kandar Pelita").assertDoesNotExist()
        // Word search inside the filter: every word must match.
        compose.onNode(hasSetTextAction()).performTextInput("noor bistro")
        waitFor("1 restaurants")
        compose.onNodeWithText("Noor Bistro").assertExists()
    }

    @Test
    fun mapSearchDropdownListsMatchesInView() {
        val vm = viewModel()
        compose.setContent { HalalScreen(vm) }
        waitFor("9 restaurants")
        compose.onNodeWithContentDescription("Map").performClick()
        // The map view has its own text-input node for search.
        compose.onNode(hasSetTextAction()).performTextInput("noor")
        // Without a map renderer every loaded restaurant counts as in view.
        waitFor("4 in view")
        compose.onNodeWithText("Warung Noor Sedap").assertExists()
        compose.onNodeWithText("Al Noor Kitchen").assertExists()
        // A row click zooms through CameraUpdateFactory, which only a live map initialises, so
        // the rows are not clicked here.

    }

    @Test
    fun addRestaurantValidatesThenSubmitsForReview() {
        compose.setContent { AddRestaurantSheet {} }
        // Texts inside merged buttons are found only in the unmerged tree, and the sheet scrolls,
        // so each tap scrolls first.
        fun tap(text: String) = compose.onNodeWithText(text, useUnmergedTree = true).performScrollTo().performClick()
        tap("Submit Restaurant for Verification")
        compose.onNodeWithText("Please indicate whether your restaurant has halal certification.", useUnmergedTree = true).assertExists()
        // An empty submit flags five fields as Required besides the certification question.
        assertEquals(5, compose.onAllNodes(hasText("Required"), useUnmergedTree = true).fetchSemanticsNodes().size)
        val fields = compose.onAllNodes(hasSetTextAction())
        // The five values go into the text fields in the order they appear on the sheet.
        listOf("Mamak Baru", "2 Jalan Tun Razak", "+60 12-000 0000", "Malaysia", "Indian").forEachIndexed { i, v ->
            fields[i].performScrollTo().performTextInput(v)
        }
        tap("✓  Yes")
        tap("Submit Restaurant for Verification")
        // Answering Yes makes a certification body required; switching to No lets the submission
        // through.
        compose.onNodeWithText("Please select a certification body.", useUnmergedTree = true).assertExists()
        tap("✗  No")
        tap("Submit Restaurant for Verification")
        compose.waitUntilAtLeastOneExists(hasText("Submission received!"), 10_000)
        val dump = Backend.get("dump/pending_submissions")
        // The regex allows whitespace after the colon, since the dump's JSON spacing is not fixed.
        assertTrue(dump, dump.contains("Mamak Baru") && Regex("\"is_certified\":\\s*false").containsMatchIn(dump))
    }

    @Test
    fun stackSheetListsTheSpotAndOpensARestaurant() {
        // Both items share one position, so together they form a single stack.
        val group = listOf(
            Restaurant(id = 4, name = "Warung Noor Sedap", cuisine = "Malay", address = "1 Jalan Bukit Bintang", verificationTier = "self_declared"),
            Restaurant(id = 3, name = "Mamak Corner", cuisine = "Indian, Malay", address = "1 Jalan Bukit Bintang", verificationTier = "verifiable", certBody = "JAKIM"),
        ).map { RestaurantClusterItem(it, LatLng(3.1478, 101.6953), it.name, it.cuisine.orEmpty()) }
        var opened: Restaurant? = null
        // The first callback receives the restaurant chosen in the sheet.
        compose.setContent { StackGroupBottomSheet(group, { opened = it }, {}) }
        compose.onNodeWithText("2 restaurants here").assertExists()
        compose.onNodeWithText("JAKIM").assertExists()
        compose.onNodeWithText("Mamak Corner").performClick()
        assertEquals(3L, opened?.id)
    }

    @Test
    fun detailShowsCertDialogFavouritesAndSendsAReport() {
        // Signing in before the view model exists makes it start logged in, and the test waits for
        // that state before favouriting.
        HalalTestSupport.signIn()
        val vm = viewModel()
        compose.setContent { HalalScreen(vm) }
        waitFor("9 restaurants")
        compose.waitUntil(10_000) { vm.isLoggedIn.value }
        compose.onNodeWithText("Al Noor Kitchen").performClick()
        // This text appears only once the detail for the tapped restaurant has loaded.
        waitFor("Expires 2027-03-31")
        compose.onNodeWithText("+60 3-2141 0000").assertExists()
        compose.onNodeWithText("How to verify this certificate").performClick()
        compose.onNodeWithText("JAKIM (Malaysia)").assertExists()
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithText("Add to favourites").performClick()
        waitFor("Remove from favourites")
        // The seeded Al Noor Kitchen has id 2.
        assertEquals(setOf(2L), vm.favouriteIds.value)
        compose.onNodeWithText("Remove from favourites").performClick()
        waitFor("Add to favourites")
        // The list's search field sits under the sheet; the report field is the last one.
        compose.onAllNodes(hasSetTextAction()).onLast().performScrollTo().performTextInput("Closed down")
        compose.onNodeWithText("Send report").performScrollTo().performClick()
        waitFor("We'll look into it")
        // The report text must reach the place_reports table, not just close the sheet.
        assertTrue(Backend.get("dump/place_reports").contains("Closed down"))
    }

    @Test
    fun pjhOperatorOpensItsWebsite() {
        var back = false
        compose.setContent { PjhOperatorsScreen(onBackClick = { back = true }) }
        compose.onNodeWithText("Al Balad Travel & Tours Sdn Bhd").performClick()
        // The application shadow records the ACTION_VIEW start, whose data is the operator's
        // website.
        val started = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://albaladtravel.com.my", started.dataString)
        compose.onNodeWithContentDescription("Go back").performClick()
        assertTrue(back)
    }
}
