package app.rendatec

class LocationFetchAction(
    private val activity: MainActivity,
    private val sharedViewModel: RestaurantViewModel
) {
    suspend fun run() {
        // Permission is checked once per call; without it nothing is fetched.
        if (activity.locationGranted) {
            sharedViewModel.fetchUserLocation()
        }
    }
}
