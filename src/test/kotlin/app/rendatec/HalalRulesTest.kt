package app.rendatec

import android.os.Looper
import app.rendatec.HalalTestSupport.await
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The rules the halal jobs rest on, against the stand-in and its seed. */
@RunWith(RobolectricTestRunner::class)
class HalalRulesTest {
    private val repo get() = RestaurantRepository()

    @Before fun setUp() = HalalTestSupport.freshBackend()

    @Test
    fun wordSearchNeedsEveryWordButACertReferenceMatchesWhole() = runBlocking {
        assertEquals(listOf("Al Noor Kitchen"), repo.getRestaurants(1, "noor kitchen").map { it.name })
        assertEquals(4, repo.getRestaurants(1, "noor").size)
        assertEquals(listOf("Al Noor Kitchen"), repo.getRestaurants(1, "JAKIM-2002-2025").map { it.name })
        assertEquals(listOf("Noor Bistro"), repo.getRestaurants(1, "noor", RestaurantFilters(country = "Singapore")).map { it.name })
    }

    @Test
    fun cascadingFilterOptionsNarrowEachOther() = runBlocking {
        assertEquals(listOf("Malaysia", "Singapore"), repo.getDistinctCountries())
        assertEquals(listOf("Chinese", "Indian", "Japanese", "Western"), repo.getDistinctCuisinesFiltered(country = "Singapore"))
        assertEquals(listOf("Malaysia"), repo.getDistinctCountriesFiltered(cuisine = "Malay"))
        assertEquals(listOf("Indian", "Malay"), repo.getDistinctCuisinesFiltered("Malaysia", "self_declared"))
        // No match falls back to the full list in the view model.
        val vm = HalalTestSupport.viewModel()
        await { vm.cascadingCountries.value.size == 2 }
        vm.updateDraftFilters("Japanese", null, "verifiable")
        await { vm.cascadingCuisines.value == listOf("Chinese", "Indian", "Malay", "Middle Eastern", "Western") }
        assertEquals(2, vm.cascadingCountries.value.size)
        vm.updateDraftFilters("Malay", null, null)
        await { vm.cascadingCountries.value == listOf("Malaysia") }
    }

    /** 529 restaurants in all, the first page of 500 loaded. */
    private fun firstOfTwoPages(): RestaurantViewModel {
        runBlocking {
            RendaTecApp.supabaseClient.from("restaurants").insert(
                (100..619).map { Restaurant(id = it.toLong(), name = "Filler $it", country = "Malaysia", cuisine = "Malay", lat = 3.0, lng = 101.0) }
            )
        }
        val vm = HalalTestSupport.viewModel()
        vm.loadRestaurants()
        await { !vm.isLoading.value && vm.restaurants.value.size == 500 }
        return vm
    }

    @Test
    fun pagingStopsAtTheLastShortPage() {
        val vm = firstOfTwoPages()
        assertTrue(vm.hasMore.value)
        vm.loadMoreRestaurants()
        await { !vm.isLoadingMore.value && vm.restaurants.value.size == 529 }
        assertFalse(vm.hasMore.value)
        assertEquals(529, vm.restaurants.value.map { it.id }.distinct().size)
    }

    @Test
    fun searchPagingGoesOnPastAPageTheWordFilterNarrowed() {
        // 500 rows match "kitchen" alone, so the server's first page is full though one row keeps both words.
        runBlocking {
            RendaTecApp.supabaseClient.from("restaurants").insert(
                (100..599).map { Restaurant(id = it.toLong(), name = "Kitchen $it", country = "Malaysia", cuisine = "Malay", lat = 3.0, lng = 101.0) } +
                    Restaurant(id = 600, name = "Noor Kitchen Annex", country = "Malaysia", cuisine = "Malay", lat = 3.0, lng = 101.0)
            )
        }
        val vm = HalalTestSupport.viewModel()
        vm.onSearchQueryChange("noor kitchen")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        await { !vm.isLoading.value && vm.restaurants.value.size == 1 }
        assertTrue(vm.hasMore.value)
        vm.loadMoreRestaurants()
        await { !vm.isLoadingMore.value && vm.restaurants.value.size == 2 }
        assertEquals(setOf("Al Noor Kitchen", "Noor Kitchen Annex"), vm.restaurants.value.map { it.name }.toSet())
    }

    @Test
    fun aFilterChangeDropsThePageStillLoadingForTheOldList() {
        // On a busy machine the second page can be back before loadMoreRestaurants returns, and then
        // nothing is in flight to drop, so the case starts again on a fresh stand-in.
        val vm = generateSequence { HalalTestSupport.freshBackend(); firstOfTwoPages().apply { loadMoreRestaurants() } }
            .take(5).first { it.isLoadingMore.value }
        // The old list's second page comes back while Singapore is being loaded.
        Thread.sleep(1000)
        vm.updateFilters(RestaurantFilters(country = "Singapore"))
        // Checked after each main-looper task, so the old page is seen even when Singapore's follows at once.
        await { assertTrue(vm.restaurants.value.size <= 500); !vm.isLoading.value && !vm.isLoadingMore.value }
        assertEquals(4, vm.restaurants.value.size)
        assertTrue(vm.restaurants.value.all { it.country == "Singapore" })
    }

    @Test
    fun listSortsByDistanceFromTheUser() {
        val vm = HalalTestSupport.viewModel()
        vm.loadRestaurants()
        await { !vm.isLoading.value && vm.restaurants.value.size == 9 }
        vm.setManualLocation(1.2905, 103.8520)
        assertEquals(listOf("Noor Bistro", "Zam Zam Restaurant", "Tanjong Pagar Ramen"), vm.restaurants.value.take(3).map { it.name })
        assertEquals("Penang Noor Laksa", vm.restaurants.value.last().name)
        val km = vm.getDistanceKm(vm.restaurants.value[1])!!
        assertEquals(1.54, km, 0.01)
    }

    @Test
    fun viewportFetchKeepsEveryBoundAndSearchIgnoresIt() = runBlocking {
        // Kuala Lumpur lies inside the longitude range and only the upper latitude bound leaves it out.
        val singapore = LatLngBounds(LatLng(1.0, 100.0), LatLng(2.0, 105.0))
        val inView = repo.fetchRestaurantsInBounds(singapore, 150).getOrThrow()
        assertEquals(setOf("Zam Zam Restaurant", "Noor Bistro", "Tanjong Pagar Ramen", "Kopitiam Sedap"), inView.map { it.name }.toSet())
        assertEquals(2, repo.fetchRestaurantsInBounds(singapore, 2).getOrThrow().size)
        val found = repo.searchRestaurants("noor", LatLng(3.14, 101.69), 150).getOrThrow()
        assertEquals(listOf("Al Noor Kitchen", "Warung Noor Sedap", "Penang Noor Laksa", "Noor Bistro"), found.map { it.name })
    }

    @Test
    fun favouriteChangesOnlyWhenTheBackendTookIt() {
        val vm = HalalTestSupport.viewModel()
        // Signed out: the insert is refused, so the heart stays empty.
        vm.toggleFavourite(3)
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertTrue(vm.favouriteIds.value.isEmpty())
        HalalTestSupport.signIn()
        await { vm.isLoggedIn.value }
        vm.toggleFavourite(3)
        await { vm.favouriteIds.value == setOf(3L) }
        assertTrue(Regex("\"restaurant_id\":\\s*3\\b").containsMatchIn(Backend.get("dump/favourites")))
        // A fresh view model loads them on sign-in; signing out clears them.
        val other = HalalTestSupport.viewModel()
        await { other.favouriteIds.value == setOf(3L) }
        other.signOut()
        await { other.favouriteIds.value.isEmpty() && !other.isLoggedIn.value }
    }
}
