/*
 * Holds the restaurant list screen's state in state flows and loads restaurants from
 * RestaurantRepository one page at a time. A search change waits 400 ms before reloading, while a
 * filter change reloads at once. Both go through loadRestaurants, which cancels any load in flight
 * and resets paging. loadMoreRestaurants appends the next page only when no load is running and
 * more rows may remain. Once a user location is known, every list update is sorted by great-circle
 * distance from it, and the auth session status decides whether favourites and the avatar are
 * fetched or cleared.
 */
package app.rendatec

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.math.pow
import kotlin.math.sqrt

class RestaurantViewModel(application: Application) : AndroidViewModel(application) {
    private val repository      = RestaurantRepository()
    private val locationHelper  = LocationHelper(application)
    private val favouritesRepo  = FavouritesRepository()
    private val profileRepo     = ProfileRepository()

    private val _restaurants        = MutableStateFlow<List<Restaurant>>(emptyList())
    val restaurants: StateFlow<List<Restaurant>> = _restaurants

    private val _isLoading          = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _isLoadingMore      = MutableStateFlow(false)
    val isLoadingMore: StateFlow<Boolean> = _isLoadingMore

    private val _hasMore            = MutableStateFlow(true)
    val hasMore: StateFlow<Boolean> = _hasMore

    /**
     * Holds the page number that loadMoreRestaurants asks for next. loadRestaurants sets it to 2
     * after fetching page 1, and it rises by one for each later page that returned server rows.
     */
    private var currentPage         = 1

    private val _searchQuery        = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery

    private val _filters            = MutableStateFlow(RestaurantFilters())
    val filters: StateFlow<RestaurantFilters> = _filters

    /**
     * These full option lists are kept private so the cascading lists can fall back to them when a
     * narrowed query returns nothing.
     */
    private val _availableCuisines  = MutableStateFlow<List<String>>(emptyList())

    private val _availableCountries = MutableStateFlow<List<String>>(emptyList())

    private val _cascadingCuisines  = MutableStateFlow<List<String>>(emptyList())
    val cascadingCuisines: StateFlow<List<String>> = _cascadingCuisines

    private val _cascadingCountries = MutableStateFlow<List<String>>(emptyList())
    val cascadingCountries: StateFlow<List<String>> = _cascadingCountries

    private val _userLocation       = MutableStateFlow<UserLocation?>(null)
    val userLocation: StateFlow<UserLocation?> = _userLocation

    /**
     * Each job is kept so the next call of the same kind can cancel it. loadJob is shared by both
     * load functions, so a fresh load also stops a page append.
     */
    private var searchJob: Job?     = null
    private var cascadeJob: Job?    = null
    private var loadJob: Job?       = null

    private val _isLoggedIn         = MutableStateFlow(false)
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn

    private val _avatarUrl          = MutableStateFlow<String?>(null)
    val avatarUrl: StateFlow<String?> = _avatarUrl

    private val _favouriteIds       = MutableStateFlow<Set<Long>>(emptySet())
    val favouriteIds: StateFlow<Set<Long>> = _favouriteIds

    init {
        checkAuthState()
        populateFilterOptions()
    }

    private fun checkAuthState() {
        viewModelScope.launch {
            // The collector runs for the life of viewModelScope. Each status it receives either
            // fetches favourites and the avatar or clears both.
            RendaTecApp.supabaseClient.auth.sessionStatus.collect { status ->
                _isLoggedIn.value = status is SessionStatus.Authenticated
                if (_isLoggedIn.value) {
                    loadFavourites()
                    fetchAvatarUrl()
                } else {
                    _favouriteIds.value = emptySet()
                    _avatarUrl.value    = null
                }
            }
        }
    }

    private fun populateFilterOptions() {
        viewModelScope.launch {
            try {
                // The two queries run one after the other. If either throws, the cascading lists
                // stay empty as first set.
                _availableCuisines.value     = repository.getDistinctCuisines()
                _availableCountries.value    = repository.getDistinctCountries()
                // The cascading lists start as the full option lists until updateDraftFilters
                // narrows them.
                _cascadingCuisines.value     = _availableCuisines.value
                _cascadingCountries.value    = _availableCountries.value
            } catch (e: Exception) {
                Log.e("RendaTec", "Filter options error: ${e.message}")
            }
        }
    }

    fun loadRestaurants() {
        // A new load replaces a page or load still in flight, so rows of the earlier query or
        // filters are never applied.
        loadJob?.cancel()
        // A cancelled loadMoreRestaurants returns before it resets this flag. Without this line, a
        // later loadMoreRestaurants would stay blocked by its own guard.
        _isLoadingMore.value = false
        loadJob = viewModelScope.launch {
            _isLoading.value = true
            _hasMore.value   = true
            currentPage      = 1
            val result       = repository.getRestaurants(1, _searchQuery.value, _filters.value)
            // The repository turns the cancellation into an empty list, so a replaced load stops here.
            if (!isActive) return@launch
            _restaurants.value = sortByDistance(result)
            // A full server page of 500 rows means more may follow, and 499 or fewer means this was
            // the last page. The rows are counted before the all-words filter drops any.
            _hasMore.value   = repository.lastPageRows >= RestaurantRepository.PAGE_SIZE
            currentPage      = 2
            _isLoading.value = false
        }
    }

    fun loadMoreRestaurants() {
        // One page fetch at a time: an append is skipped while a first-page load or another append
        // runs, or once the last page has been seen.
        if (_isLoadingMore.value || !_hasMore.value || _isLoading.value) return
        // The repository's page counter comes from currentPage. After a first load, currentPage is
        // 2, so this fetches page 2, and if rows come back it becomes 3.
        loadJob = viewModelScope.launch {
            _isLoadingMore.value = true
            val result = repository.getRestaurants(currentPage, _searchQuery.value, _filters.value)
            if (!isActive) return@launch
            // The page advances only when the server sent rows, even if the all-words filter kept
            // none of them. An empty page leaves it as it was and clears hasMore.
            if (repository.lastPageRows > 0) {
                val combined      = _restaurants.value + result
                _restaurants.value = sortByDistance(combined)
                currentPage++
            }
            _hasMore.value       = repository.lastPageRows >= RestaurantRepository.PAGE_SIZE
            _isLoadingMore.value = false
        }
    }

    fun onSearchQueryChange(query: String) {
        _searchQuery.value = query
        // Each keystroke cancels the pending job, so only a query left unchanged for 400 ms is
        // logged and loaded. Typing "pizza" quickly therefore triggers one load, not five. The
        // query value itself updates at once.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            delay(400)
            if (query.isNotBlank()) FirebaseAnalyticsHelper.logRestaurantSearch(query)
            // loadRestaurants reads the query from the state flow when it runs, not from this
            // lambda's argument.
            loadRestaurants()
        }
    }

    fun updateDraftFilters(
        draftCuisine: String?,
        draftCountry: String?,
        draftTier: String?
    ) {
        // Cancelling the earlier cascade stops a slower, older response from overwriting the
        // options for newer draft choices.
        cascadeJob?.cancel()
        cascadeJob = viewModelScope.launch {
            try {
                // Each list is narrowed by the other two draft choices, never by its own, so the
                // current pick stays selectable.
                val cuisines  = repository.getDistinctCuisinesFiltered(draftCountry, draftTier)
                val countries = repository.getDistinctCountriesFiltered(draftCuisine, draftTier)
                // An empty narrowed result shows the full list instead of no options.
                _cascadingCuisines.value  = cuisines.ifEmpty { _availableCuisines.value }
                _cascadingCountries.value = countries.ifEmpty { _availableCountries.value }
            } catch (e: Exception) {
                Log.e("RendaTec", "updateDraftFilters error: ${e.message}")
            }
        }
    }

    fun updateFilters(newFilters: RestaurantFilters) {
        // The filters are set before loading because loadRestaurants reads them from the state
        // flow.
        _filters.value = newFilters
        loadRestaurants()
    }

    fun clearFilters() { updateFilters(RestaurantFilters()) }

    fun fetchUserLocation() {
        viewModelScope.launch {
            // A null location leaves both the stored location and the list order as they were.
            locationHelper.getCurrentLocation()?.let { loc ->
                _userLocation.value = loc
                _restaurants.value  = sortByDistance(_restaurants.value)
            }
        }
    }

    fun setManualLocation(lat: Double, lng: Double) {
        _userLocation.value = UserLocation(lat, lng)
        // The already loaded list is re-sorted at once, with no new fetch.
        _restaurants.value  = sortByDistance(_restaurants.value)
    }

    private fun fetchAvatarUrl() {
        viewModelScope.launch { _avatarUrl.value = profileRepo.getAvatarUrl() }
    }

    /**
     * Lets a caller show a changed avatar without fetching the profile again.
     */
    fun updateAvatarUrl(url: String?) { _avatarUrl.value = url }

    fun isFavourite(restaurantId: Long): Boolean =
        restaurantId in _favouriteIds.value

    /**
     * Returns null when there is no user location or the restaurant lacks either coordinate.
     */
    fun getDistanceKm(restaurant: Restaurant): Double? {
        val loc  = _userLocation.value ?: return null
        val lat  = restaurant.lat ?: return null
        val lng  = restaurant.lng ?: return null
        return distanceInKm(loc.latitude, loc.longitude, lat, lng)
    }

    private fun sortByDistance(list: List<Restaurant>): List<Restaurant> {
        // With no location, rows keep the order the repository returned.
        val loc = _userLocation.value ?: return list
        return list.sortedBy { r ->
            if (r.lat != null && r.lng != null)
                distanceInKm(loc.latitude, loc.longitude, r.lat, r.lng)
            else Double.MAX_VALUE
        }
    }

    /**
     * Uses the haversine formula with an Earth radius of 6371 km. One degree of latitude along a
     * meridian gives dLat ≈ 0.017453 rad, a ≈ 7.615e-5, a central angle ≈ 0.017453, and a distance
     * of about 111.2 km.
     */
    private fun distanceInKm(
        lat1: Double, lon1: Double,
        lat2: Double, lon2: Double
    ): Double {
        val r  = 6371.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a  = Math.sin(dLat / 2).pow(2) +
                Math.cos(Math.toRadians(lat1)) *
                Math.cos(Math.toRadians(lat2)) *
                Math.sin(dLon / 2).pow(2)
        // The atan2 form gives the central angle in radians, which the radius scales to
        // kilometres.
        return r * 2 * Math.atan2(sqrt(a), sqrt(1 - a))
    }

    fun toggleFavourite(restaurantId: Long) {
        viewModelScope.launch {
            // Whether to add or remove is decided by the local set, not by asking the backend.
            if (restaurantId in _favouriteIds.value) {
                // The local set changes only when the backend took the change.
                if (favouritesRepo.removeFavourite(restaurantId)) {
                    _favouriteIds.value -= restaurantId
                    FirebaseAnalyticsHelper.logRestaurantFavourited(restaurantId.toString(), "remove")
                }
            } else {
                if (favouritesRepo.addFavourite(restaurantId)) {
                    _favouriteIds.value += restaurantId
                    FirebaseAnalyticsHelper.logRestaurantFavourited(restaurantId.toString(), "add")
                }
            }
        }
    }

    fun loadFavourites() {
        // The fetched ids replace the whole set rather than merging with it.
        viewModelScope.launch { _favouriteIds.value = favouritesRepo.getFavouriteIds() }
    }

    fun signOut() {
        viewModelScope.launch {
            try {
                RendaTecApp.supabaseClient.auth.signOut()
                // The session status collector also clears favourites and the avatar when the
                // status stops being authenticated.
                _favouriteIds.value = emptySet()
            } catch (e: Exception) {
                Log.e("RendaTec", "Sign out error: ${e.message}")
            }
        }
    }
}
