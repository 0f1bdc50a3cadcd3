package app.rendatec

import android.util.Log

import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.postgrest.query.filter.PostgrestFilterBuilder
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

class RestaurantRepository {
    private val supabase = RendaTecApp.supabaseClient

    companion object {
        const val PAGE_SIZE = 500
        const val VIEWPORT_BATCH = 1000
    }

    // Per-word search applied to PostgrestFilterBuilder
    private fun PostgrestFilterBuilder.applyWordSearch(query: String) {
        val words = query.trim().split("\\s+".toRegex()).filter { it.isNotBlank() }
        // Words under three characters are left out of the server search unless every word is that
        // short. For example, "al noor" searches only "noor", while "ab cd" keeps both words.
        val sw = words.filter { it.length >= 3 }.ifEmpty { words }
        val q = query.trim()
        // Any single word in any of these fields is enough to match, so the server returns a broad
        // superset. filterAllWords then narrows it, which means a page can hold fewer rows than
        // its range asks for.
        or {
            sw.forEach { w ->
                ilike("name", "%$w%")
                ilike("cuisine", "%$w%")
                ilike("address", "%$w%")
            }
            // The cert reference is matched against the whole trimmed query, not against separate
            // words.
            ilike("cert_reference", "%$q%")
        }
    }

    // Client-side safety net: all words must appear somewhere in the record,
    // unless the cert reference contains the whole query
    private fun List<Restaurant>.filterAllWords(query: String): List<Restaurant> {
        if (query.isBlank()) return this
        val q = query.trim()
        val words = q.split("\\s+".toRegex()).filter { it.isNotBlank() }
        return filter { r ->
            if (r.certReference?.contains(q, ignoreCase = true) == true) return@filter true
            words.all { w ->
                listOfNotNull(r.name, r.cuisine, r.address, r.certReference)
                    .any { it.contains(w, ignoreCase = true) }
            }
        }
    }

    suspend fun getDistinctCountries(): List<String> = try {
        supabase.from("restaurants")
            .select(columns = Columns.list("country")) { range(0, 50000) }
            .decodeList<CountryRow>()
            .mapNotNull { it.country }.filter { it.isNotBlank() }.distinct().sorted()
    } catch (e: Exception) { Log.e("RendaTec", "getDistinctCountries error: ${e.message}"); emptyList() }

    // When a cuisine is selected, only return countries that have that cuisine (cascading filter).
    // When only a tier is selected, return all countries for that tier; with neither, all countries.
    suspend fun getDistinctCountriesFiltered(cuisine: String? = null, tier: String? = null): List<String> {
        if (cuisine == null && tier == null) return getDistinctCountries()
        return try {
            supabase.from("restaurants")
                .select(columns = Columns.list("country")) {
                    // Caps the fetch at 50001 rows, because the range bounds are inclusive.
                    range(0, 50000)
                    // Substring match, so a selected cuisine also matches rows whose
                    // comma-separated list contains it.
                    cuisine?.let { filter { ilike("cuisine", "%$it%") } }
                    tier?.let    { filter { eq("verification_tier", it) } }
                }
                .decodeList<CountryRow>()
                .mapNotNull { it.country }.filter { it.isNotBlank() }.distinct().sorted()
        } catch (e: Exception) { Log.e("RendaTec", "getDistinctCountriesFiltered: ${e.message}"); getDistinctCountries() }
    }

    suspend fun getDistinctCuisines(): List<String> = try {
        supabase.from("restaurants")
            .select(columns = Columns.list("cuisine")) { range(0, 50000) }
            .decodeList<CuisineRow>()
            .mapNotNull { it.cuisine }
            .flatMap { it.split(",").map { s -> s.trim() } }
            .filter { it.isNotBlank() }.distinct().sorted()
    } catch (e: Exception) { Log.e("RendaTec", "getDistinctCuisines error: ${e.message}"); emptyList() }

    // When a country is selected, only return cuisines that exist in that country (cascading filter).
    // When only a tier is selected, return all cuisines for that tier; with neither, all cuisines.
    suspend fun getDistinctCuisinesFiltered(country: String? = null, tier: String? = null): List<String> {
        if (country == null && tier == null) return getDistinctCuisines()
        return try {
            supabase.from("restaurants")
                .select(columns = Columns.list("cuisine")) {
                    range(0, 50000)
                    country?.let { filter { eq("country", it) } }
                    tier?.let    { filter { eq("verification_tier", it) } }
                }
                .decodeList<CuisineRow>()
                .mapNotNull { it.cuisine }
                .flatMap { it.split(",").map { s -> s.trim() } }
                .filter { it.isNotBlank() }.distinct().sorted()
        } catch (e: Exception) { Log.e("RendaTec", "getDistinctCuisinesFiltered: ${e.message}"); getDistinctCuisines() }
    }

    // Rows the server sent for the last getRestaurants page, before filterAllWords narrowed them
    // (0 after a failure), so a caller can tell a full page from the last one.
    var lastPageRows = 0
        private set

    suspend fun getRestaurants(page: Int = 1, query: String = "", filters: RestaurantFilters = RestaurantFilters()): List<Restaurant> {
        lastPageRows = 0
        return try {
            // The range is inclusive. Page 1 covers rows 0 to 499, and page 2 covers rows 500 to
            // 999.
            val from = (page - 1) * PAGE_SIZE
            val to = page * PAGE_SIZE - 1
            val result = supabase.from("restaurants")
                .select(columns = Columns.ALL) {
                    range(from.toLong(), to.toLong())
                    // A fixed order keeps the pages from repeating or skipping rows.
                    order("id", Order.ASCENDING)
                    filter {
                        if (query.isNotBlank()) applyWordSearch(query)
                        filters.cuisine?.let { ilike("cuisine", "%$it%") }
                        filters.country?.let { eq("country", it) }
                        filters.verificationTier?.let { eq("verification_tier", it) }
                    }
                }
                .decodeList<Restaurant>()
                .also { lastPageRows = it.size }
                .filterAllWords(query)
            Log.d("RendaTec", "List page $page query='$query': ${result.size} rows")
            result
        } catch (e: Exception) { Log.e("RendaTec", "getRestaurants error: ${e.message}"); emptyList() }
    }

    suspend fun getRestaurantsInBounds(
        south: Double, north: Double, west: Double, east: Double,
        offset: Int = 0,
        searchQuery: String = ""
    ): List<Restaurant> {
        return try {
            val result = supabase.from("restaurants")
                .select(columns = Columns.ALL) {
                    // Offset 0 fetches rows 0 to 999. The caller steps the offset by
                    // VIEWPORT_BATCH to get the next batch.
                    range(offset.toLong(), (offset + VIEWPORT_BATCH - 1).toLong())
                    order("id", Order.ASCENDING)
                    filter {
                        // supabase-kt sends one value per query key, so a second filter on the
                        // same column would drop the first bound; one and=(...) keeps all four.
                        and {
                            gte("lat", south); lte("lat", north)
                            gte("lng", west);  lte("lng", east)
                        }
                        if (searchQuery.isNotBlank()) applyWordSearch(searchQuery)
                    }
                }
                .decodeList<Restaurant>()
                .filterAllWords(searchQuery)
            Log.d("RendaTec", "Viewport offset=$offset query='$searchQuery': ${result.size} rows")
            result
        } catch (e: Exception) { Log.e("RendaTec", "getRestaurantsInBounds error: ${e.message}"); emptyList() }
    }

    // Returns up to limit restaurants within the bounds, closest to the given center first
    suspend fun getRestaurantsNearCenter(
        centerLat: Double, centerLng: Double,
        south: Double, north: Double, west: Double, east: Double,
        limit: Int = 300
    ): List<Restaurant> {
        return try {
            // Only the first VIEWPORT_BATCH rows in the bounds are fetched. The distance sort
            // orders those rows alone.
            val raw = getRestaurantsInBounds(south, north, west, east, offset = 0, searchQuery = "")
            val result = raw
                .filter { it.lat != null && it.lng != null }
                .sortedBy { r ->
                    val dLat = r.lat!! - centerLat
                    val dLng = r.lng!! - centerLng
                    // This is the squared difference in degrees. Squares give the same order as
                    // distances, so no square root is needed.
                    dLat * dLat + dLng * dLng
                }
                .take(limit)
            Log.d("RendaTec", "NearCenter (${centerLat.toFloat()},${centerLng.toFloat()}): ${result.size} rows")
            result
        } catch (e: Exception) { Log.e("RendaTec", "getRestaurantsNearCenter error: ${e.message}"); emptyList() }
    }

    // Map browse: up to limit restaurants in the visible bounds, closest to the bounds' centre first.
    suspend fun fetchRestaurantsInBounds(bounds: LatLngBounds, limit: Int): Result<List<Restaurant>> = runCatching {
        val center = bounds.center
        getRestaurantsNearCenter(
            center.latitude, center.longitude,
            bounds.southwest.latitude, bounds.northeast.latitude,
            bounds.southwest.longitude, bounds.northeast.longitude,
            limit
        )
    }

    // Map search: all matching results worldwide, ignoring the viewport, sorted by distance from
    // the camera centre, top cap.
    suspend fun searchRestaurants(query: String, center: LatLng, cap: Int): Result<List<Restaurant>> = runCatching {
        val found = mutableMapOf<Long, Restaurant>()
        var offset = 0
        // Pages of 1000 are keyed by id, so repeats across pages collapse. The size check runs
        // before each page, so the total can pass 2000 by up to one page.
        while (found.size < 2000) {
            val page = getRestaurantsInBounds(
                -90.0, 90.0,
                -180.0, 180.0,
                offset, query
            )
            page.forEach { found[it.id] = it }
            // A short page is taken as the last one.
            if (page.size < VIEWPORT_BATCH) break
            offset += VIEWPORT_BATCH
        }
        found.values
            .filter { it.lat != null && it.lng != null }
            .sortedBy { restaurant ->
                val dLat = restaurant.lat!! - center.latitude
                val dLng = restaurant.lng!! - center.longitude
                // Squared degree distance gives the same ordering as the distance itself, e.g.
                // dLat 3 and dLng 4 give 25.
                dLat * dLat + dLng * dLng
            }
            .take(cap)
    }

    suspend fun submitPendingRestaurant(submission: PendingSubmission): Boolean {
        return try {
            supabase.from("pending_submissions")
                .insert(listOf(submission))
            // Failures are logged and reported as false instead of being thrown to the caller.
            true
        } catch (e: Exception) {
            Log.e("RendaTec", "Submission error: ${e.message}")
            false
        }
    }

    suspend fun submitReport(restaurantId: Long, restaurantName: String, reportText: String): Boolean {
        return try {
            supabase.from("place_reports").insert(
                listOf(PlaceReport(restaurantId.toString(), restaurantName, reportText, "android"))
            )
            true
        } catch (e: Exception) { Log.e("RendaTec", "Report error: ${e.message}"); false }
    }
}
