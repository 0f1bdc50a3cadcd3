/*
 * Loads at most one rewarded ad at a time and shows it when the user taps the card, doing nothing
 * for supporters or while an ad-free window is active. A State field follows the single cached ad.
 * loadAd sets Loading, and the load callback then sets Ready or Error. showAd sets Showing, and
 * the full-screen callback sets Idle (with a reload) or Error. A tap that comes before an ad is
 * ready sets pendingShow. The load callback then either fulfils that show or abandons it, or a
 * 5-second timeout coroutine abandons it. onAdMobReady must run before any load can start, and
 * onDestroy cancels the coroutine scope.
 */
package app.rendatec

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Manages rewarded ad loading and showing.
 * On tap: show if ready, else load then show.
 */
class RewardedAdLoader(private val context: Context) {

    companion object {
        private const val TAG = "RewardedAdLoader"
        /** Milliseconds to wait for a pending show before giving up. */
        private const val PENDING_SHOW_TIMEOUT_MS = 5000L
    }
    /**
     * Runs only the pending-show timeout; SupervisorJob keeps one failed child from cancelling the
     * rest of the scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Non-null only from a successful load until the ad is dismissed, fails to show, or onDestroy
     * runs.
     */
    private var rewardedAd: RewardedAd? = null
    private var state: State = State.Idle

    /**
     * True when user tapped the card while we were loading. When the ad loads, we show it
     * immediately instead of making them tap again.
     */
    private var pendingShow: Boolean = false
    /**
     * Timeout for the current pending show; it is replaced on each queued tap and cancelled when a
     * load finishes while a show is pending.
     */
    private var pendingTimeoutJob: Job? = null
    /**
     * Stays false until onAdMobReady is called, and while false loadAd returns early.
     */
    private var adMobReady: Boolean = false
    /**
     * Last tapped activity, kept so that a load finishing later can show the ad there.
     */
    private var currentActivity: Activity? = null

    /** Called when progress should update. */
    var onProgressUpdated: () -> Unit = {}

    /** Called with message to show (e.g. snackbar). */
    var onMessage: (String) -> Unit = {}

    /** Called when a reward completes the ad-free window. */
    var onRewardEarned: () -> Unit = {}

    enum class State { Idle, Loading, Ready, Showing, Error }

    /**
     * Call when AdMob init callback fires. Starts load if needed.
     */
    fun onAdMobReady() {
        // Set before the check so that loadAd's own readiness guard passes.
        adMobReady = true
        if (shouldLoadAds()) loadAd()
    }

    /**
     * Ads are not needed for supporters or while the ad-free window is active.
     */
    private fun shouldLoadAds(): Boolean {
        if (SupportPromptManager.isSupporter(context)) return false
        if (RewardedAdManager.isAdFreeActive(context)) return false
        return true
    }

    /**
     * Guards run in this order: duplicate load, AdMob readiness, then whether ads are needed. A
     * failing guard returns without changing state or pendingShow.
     */
    private fun loadAd() {
        if (state == State.Loading) {
            Log.d(TAG, "loadAd skipped: already loading")
            return
        }
        // AdMob must be initialized before RewardedAd.load (init is async).
        if (!adMobReady) {
            Log.d(TAG, "loadAd skipped: AdMob not ready")
            return
        }
        if (!shouldLoadAds()) {
            Log.d(TAG, "loadAd skipped: ads not needed")
            return
        }
        // Set before the async request so that another call sees Loading and does not start a
        // second request.
        state = State.Loading
        Log.d(TAG, "Loading rewarded ad")

        RewardedAd.load(
            context,
            "ca-app-pub-0000000000000000/0000000000",
            AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    Log.d(TAG, "Rewarded ad loaded")
                    rewardedAd = ad
                    state = State.Ready
                    // Attached before any show so that dismissal and show failure update state.
                    setupFullScreenCallback(ad)

                    // A tap during loading queued a show, so it is fulfilled here. The timeout is
                    // cancelled so it cannot report a failure afterwards.
                    if (pendingShow) {
                        pendingShow = false
                        pendingTimeoutJob?.cancel()
                        Log.d(TAG, "Pending show fulfilled")
                        currentActivity?.let { showAd(it) }
                    }
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    Log.w(TAG, "Rewarded ad failed to load: ${error.message}")
                    FirebaseAnalyticsHelper.logRewardedAdLoadFailed(error.code)
                    rewardedAd = null
                    state = State.Error

                    if (pendingShow) {
                        pendingShow = false
                        pendingTimeoutJob?.cancel()
                        onMessage.invoke("No ad available. Try again later.")
                    }
                }
            }
        )
    }

    private fun setupFullScreenCallback(ad: RewardedAd) {
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                Log.d(TAG, "Rewarded ad dismissed")
                rewardedAd = null
                // Idle plus a reload preloads the next ad, unless the reward just granted ad-free
                // time; in that case shouldLoadAds is false and nothing loads.
                state = State.Idle
                if (shouldLoadAds()) loadAd()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.w(TAG, "Rewarded ad failed to show: ${adError.message}")
                FirebaseAnalyticsHelper.logRewardedAdShowFailed(adError.code)
                rewardedAd = null
                // No ad stays cached, so the next tap starts a fresh load.
                state = State.Error
                onMessage.invoke("Ad failed to show. Try again.")
            }
        }
    }

    /**
     * Call when user taps the rewarded card.
     * Supporters and active ad-free users are excluded (ads off).
     */
    fun onUserTappedCard(activity: Activity) {
        // Stored before the exclusion checks, so a pending show always uses the latest activity.
        currentActivity = activity
        FirebaseAnalyticsHelper.logRewardedCardTapped()
        if (SupportPromptManager.isSupporter(context)) return
        if (RewardedAdManager.isAdFreeActive(context)) return

        when (state) {
            State.Ready -> {
                Log.d(TAG, "Tap: ad ready, showing immediately")
                showAd(activity)
            }
            State.Loading -> {
                Log.d(TAG, "Tap: still loading, queueing pending show")
                pendingShow = true
                onMessage.invoke("Loading ad…")
                schedulePendingTimeout()
            }
            // Example: a tap in Idle before onAdMobReady queues the show, but loadAd skips. After
            // 5000 ms the timeout clears pendingShow and posts the could-not-load message.
            State.Error, State.Idle -> {
                Log.d(TAG, "Tap: starting fresh load with pending show")
                pendingShow = true
                onMessage.invoke("Loading ad…")
                schedulePendingTimeout()
                loadAd()
            }
            State.Showing -> {
                Log.d(TAG, "Tap ignored: ad already showing")
            }
        }
    }

    private fun schedulePendingTimeout() {
        // Cancelling the old job makes repeated taps restart the 5-second window instead of
        // stacking messages.
        pendingTimeoutJob?.cancel()
        pendingTimeoutJob = scope.launch {
            delay(PENDING_SHOW_TIMEOUT_MS)
            // The state check suppresses the message if the ad became ready. pendingShow is
            // already false if a load callback handled the tap.
            if (state != State.Ready && pendingShow) {
                pendingShow = false
                onMessage.invoke("Ad couldn't load. Try again in a moment.")
            }
        }
    }

    private fun showAd(activity: Activity) {
        val ad = rewardedAd
        if (ad == null) {
            Log.w(TAG, "showAd: no cached ad")
            return
        }

        // Set before show so that taps during the ad are ignored.
        state = State.Showing
        ad.show(activity) { _ ->
            val newCount = RewardedAdManager.recordAdWatched(context)
            // recordAdWatched returns the required count when it grants the window. With 2
            // required, the first ad gives 1 (a progress message) and the second gives 2
            // (completed).
            val required = RewardedAdManager.adsRequired()
            val completed = newCount >= required
            FirebaseAnalyticsHelper.logRewardedAdCompleted(newCount)
            if (completed) FirebaseAnalyticsHelper.logAdFreeWindowActivated()
            if (completed) {
                onMessage.invoke("Ad-free 24h activated ✨")
                Log.d(TAG, "Rewarded counted — 24h ad-free granted")
            } else {
                onMessage.invoke("$newCount of $required ads watched · Watch 1 more for 24h ad-free")
                Log.d(TAG, "Rewarded counted — $newCount/$required")
            }
            // The progress callback fires on every reward, but the reward callback fires only when
            // the window was granted.
            onProgressUpdated.invoke()
            if (completed) onRewardEarned.invoke()
        }
    }

    /** Call from Activity.onDestroy to cancel pending coroutines and avoid leaks. */
    fun onDestroy() {
        // After this, launches in the scope are cancelled at once, so schedulePendingTimeout can
        // no longer post messages.
        scope.cancel()
        rewardedAd = null
        currentActivity = null
    }
}
