/*
 * Connects the rewarded-ad loader and the ad manager to the Compose UI. Each message callback
 * shows a short snackbar, and each progress callback re-reads both counters from RewardedAdManager
 * into state. Nothing is awaited, and calling it again replaces the earlier lambdas.
 */
package app.rendatec

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun setUpAdCallbacks(
    activity: MainActivity,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    adsWatchedState: MutableState<Int>,
    adFreeRemainingState: MutableState<Long>
) {
    activity.rewardedAdLoader.onMessage = { message ->
        scope.launch { snackbarHostState.showSnackbar(message, duration = SnackbarDuration.Short) }
    }
    activity.rewardedAdLoader.onProgressUpdated = {
        adsWatchedState.value = RewardedAdManager.adsWatched(activity)
        adFreeRemainingState.value = RewardedAdManager.adFreeRemainingMs(activity)
    }
    activity.adManager.onMessage = { message ->
        scope.launch { snackbarHostState.showSnackbar(message, duration = SnackbarDuration.Short) }
    }
    // Same refresh as onProgressUpdated, so the counters update whichever source reports an ad.
    activity.adManager.onAdCounted = {
        adsWatchedState.value = RewardedAdManager.adsWatched(activity)
        adFreeRemainingState.value = RewardedAdManager.adFreeRemainingMs(activity)
    }
}
