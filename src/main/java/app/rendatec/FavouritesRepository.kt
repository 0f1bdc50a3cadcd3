/*
 * Stores and reads the signed-in user's favourite restaurants in the Supabase "favourites" table,
 * one row per user and restaurant. Each method first resolves the current user; with no session,
 * writes return false and reads return an empty set. Client errors are logged and turned into
 * false or an empty set, never thrown.
 */
package app.rendatec

import android.util.Log
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from

class FavouritesRepository {

    private val supabase = RendaTecApp.supabaseClient

    /**
     * Null when no user is signed in.
     */
    private fun getCurrentUserId(): String? = supabase.auth.currentUserOrNull()?.id

    suspend fun addFavourite(restaurantId: Long): Boolean {
        val userId = getCurrentUserId() ?: return false
        return try {
            supabase.from("favourites").insert(
                Favourite(userId = userId, restaurantId = restaurantId)
            )
            true
        } catch (e: Exception) {
            Log.e("RendaTec", "Add favourite error: ${e.message}")
            false
        }
    }

    suspend fun removeFavourite(restaurantId: Long): Boolean {
        val userId = getCurrentUserId() ?: return false
        return try {
            supabase.from("favourites").delete {
                // Matches only this user's row for this restaurant; reports true even when no row
                // matched.
                filter {
                    eq("user_id", userId)
                    eq("restaurant_id", restaurantId)
                }
            }
            true
        } catch (e: Exception) {
            Log.e("RendaTec", "Remove favourite error: ${e.message}")
            false
        }
    }

    /**
     * Runs a full fetch per check; a failed fetch reads as not favourite.
     */
    suspend fun isFavourite(restaurantId: Long): Boolean {
        return getFavouriteIds().contains(restaurantId)
    }

    suspend fun getFavouriteIds(): Set<Long> {
        val userId = getCurrentUserId() ?: return emptySet()
        return try {
            // Duplicate rows collapse, so two rows for restaurant 7 give {7}.
            supabase.from("favourites")
                .select { filter { eq("user_id", userId) } }
                .decodeList<Favourite>()
                .map { it.restaurantId }
                .toSet()
        } catch (e: Exception) {
            Log.e("RendaTec", "Favourites fetch error: ${e.message}")
            emptySet()
        }
    }
}
