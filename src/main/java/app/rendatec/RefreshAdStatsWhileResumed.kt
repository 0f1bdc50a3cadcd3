/*
 * Keeps the Compose ad counters in step with RewardedAdManager, suspending the caller until the
 * activity's lifecycle is destroyed.
 */
package app.rendatec

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.delay

suspend fun refreshAdStatsWhileResumed(
    activity: MainActivity,
    adsWatchedState: MutableState<Int>,
    adFreeRemainingState: MutableState<Long>
) {
    // Re-reads the ad stats once a minute while the activity is resumed
    activity.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        // This loop has no exit of its own: repeatOnLifecycle cancels it when the activity leaves
        // RESUMED and restarts it, with an immediate read, on return.
        while (true) {
            adsWatchedState.value = RewardedAdManager.adsWatched(activity)
            adFreeRemainingState.value = RewardedAdManager.adFreeRemainingMs(activity)
            delay(60_000)
        }
    }
}
