package app.rendatec

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Manages interstitial ad loading, showing, and reward tracking.
 *
 * Responsibilities:
 * - Load interstitial ads (only after onboarding completed)
 * - Show interstitials at eligible moments
 * - Count successful interstitial dismissals
 * - Grant the 24h ad-free window once enough interstitials are counted
 */
class InterstitialAdManager(private val context: Context) {

    private var adMobReady = false
    private var interstitialAd: InterstitialAd? = null
    /**
     * pendingShow means "show as soon as an ad is loaded"; sessionAdShown caps shows at one per
     * session.
     */
    private var pendingShow = false
    private var sessionAdShown = false
    private var activityRef: Activity? = null
    private var supportSheetVisible = false  // Track if support sheet is open

    // Message callbacks for UI feedback
    var onMessage: (String) -> Unit = {}
    /**
     * Invoked after every counted dismissal, whether or not the ad-free window was reached.
     */
    var onAdCounted: () -> Unit = {}

    companion object {
        private const val TAG = "InterstitialAdManager"
        private const val PREFS = "rendatec_prefs"
        private const val KEY_ONBOARDING_COMPLETE = "onboarding_complete"
    }
    
    /**
     * Check if onboarding has been completed.
     * Only reads from SharedPreferences.
     */
    private fun isOnboardingComplete(): Boolean {
        // Defaults to false, so ads stay off until the flag is written.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean(KEY_ONBOARDING_COMPLETE, false)
    }

    // ── Initialization ────────────────────────────────────────────────────────

    fun onAdMobReady() {
        adMobReady = true
        Log.d(TAG, "AdMob ready")

        // If pending, try loading now
        if (pendingShow && !sessionAdShown && shouldShowAds() && interstitialAd == null) {
            loadAd()
        }
    }

    // ── Ad Loading ────────────────────────────────────────────────────────────

    /**
     * Check if ads should be shown.
     * STRICT CHECK ORDER:
     * 1. Supporter → no ads
     * 2. Active 24h ad-free → no ads
     * 3. Support sheet view open → no ads
     * 4. Onboarding incomplete → no ads
     * 5. Otherwise → shows ads
     */
    private fun shouldShowAds(): Boolean {
        // 1. Supporter - no ads
        if (SupportPromptManager.isSupporter(context)) {
            return false  // No ads for supporters
        }
        
        // 2. Active 24h ad-free window
        if (RewardedAdManager.isAdFreeActive(context)) {
            return false  // No ads during ad-free window
        }
        
        // 3. Support sheet view open
        if (supportSheetVisible) {
            return false  // Never load/show while support sheet is visible
        }
        
        // 4. Onboarding incomplete
        if (!isOnboardingComplete()) {
            return false  // Ads only after onboarding completed
        }
        
        // 5. Otherwise → shows ads
        return true
    }

    /**
     * Load an interstitial ad in the background.
     * Once loaded it is shown right away if a show is pending.
     */
    private fun loadAd() {
        if (!adMobReady) {
            Log.d(TAG, "AdMob not ready")
            return
        }
        // Rechecked at load time because supporter status, ad-free window or sheet visibility may
        // have changed since the caller checked.
        if (!shouldShowAds()) {
            Log.d(TAG, "Ads bypassed")
            return
        }
        if (interstitialAd != null) {
            Log.d(TAG, "Ad already cached")
            return
        }

        FirebaseAnalyticsHelper.logInterstitialRequested()

        val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        val adRequest = AdRequest.Builder().build()

        InterstitialAd.load(
            context,
            adUnitId,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    Log.w(TAG, "Interstitial failed to load: ${error.message}")
                    FirebaseAnalyticsHelper.logInterstitialLoadFailed(error.code)
                    // pendingShow stays set, so a later sheet dismissal or onAdMobReady can retry
                    // the load.
                    interstitialAd = null
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    Log.d(TAG, "Interstitial loaded")
                    FirebaseAnalyticsHelper.logInterstitialLoaded()
                    interstitialAd = ad
                    // The callback is attached before any show so that dismissal is always
                    // counted.
                    setupContentCallback(ad)

                    // Show now if pending and one per session
                    if (pendingShow && !sessionAdShown && shouldShowAds()) {
                        activityRef?.let { showAd(ad, it) }
                    }
                }
            }
        )
    }

    // ── Event Callbacks ───────────────────────────────────────────────────────
    
    /**
     * App going to background: clear pending state
     * - Session ends when app backgrounds
     * - Clear pending flags and ad references
     */
    fun onAppBackgrounded() {
        Log.d(TAG, "Backgrounded — clearing pending state")
        activityRef = null
        pendingShow = false
        // Dropping the cached ad means each foreground starts from a fresh load.
        interstitialAd = null
    }
    
    /**
     * App returning to foreground: start a new session
     * - Reset the per-session shown flag
     * - Clear old ad cache and request a fresh ad
     */
    fun onAppForegrounded(activity: Activity) {
        Log.d(TAG, "Foregrounded — new session, requesting fresh ad")
        sessionAdShown = false  // Reset for new session
        
        interstitialAd = null   // Clear old cache, request fresh
        pendingShow = true      // Mark as pending (will be honored by other callbacks)
        activityRef = activity
        
        // Try to load immediately if conditions met
        loadAd()
    }

    fun onOnboardingCompleted(activity: Activity) {
        // Only load/show if no ad shown yet in this session
        if (sessionAdShown) {
            return
        }
        // If support sheet visible, defer loading but save activity for later
        if (supportSheetVisible) {
            // pendingShow is not set here, so dismissing the sheet shows an ad only if a show was
            // already pending.
            activityRef = activity
            Log.d(TAG, "Onboarding completed but support sheet open — load deferred")
            return
        }
        if (!shouldShowAds()) {
            Log.d(TAG, "Onboarding completed but ads bypassed")
            return
        }

        // Onboarding just completed: conditions now true
        // Request an ad and show it once loaded
        Log.d(TAG, "Onboarding completed — loading ad")
        activityRef = activity
        pendingShow = true

        loadAd()
    }

    // ── Support sheet visibility ─────────────────────────────────────────────

    fun onSupportSheetShown() {
        supportSheetVisible = true
        Log.d(TAG, "Support sheet shown")
    }

    /**
     * Support sheet dismissed. Always clear the visible flag; if no ad has been
     * shown yet this session, show a cached ad or reload one when a show is pending.
     */
    fun onSupportSheetDismissed(activity: Activity) {
        supportSheetVisible = false
        if (sessionAdShown) {
            return // Already shown this session
        }
        activityRef = activity
        val ad = interstitialAd
        // A cached ad is shown directly; otherwise a pending show triggers a load that shows on
        // arrival.
        if (pendingShow && ad != null && shouldShowAds()) {
            Log.d(TAG, "Support sheet dismissed — showing cached ad")
            showAd(ad, activity)
        } else if (pendingShow && shouldShowAds()) {
            Log.d(TAG, "Support sheet dismissed — reloading ad")
            loadAd()
        } else {
            Log.d(TAG, "Support sheet dismissed — nothing pending")
        }
    }

    fun onDestroy() {
        activityRef = null
    }

    // ── Ad Showing ────────────────────────────────────────────────────────────

    /**
     * Show the interstitial ad unless one was already shown this session.
     * This enforces "one per session"
     */
    private fun showAd(ad: InterstitialAd, activity: Activity) {
        if (sessionAdShown) {
            return  // Never show again in this session
        }

        // State is cleared before show() so that any callback fired during showing cannot show a
        // second ad.
        sessionAdShown = true
        pendingShow = false
        // activityRef is cleared here. A reload after a failed show is therefore only cached until
        // a later callback supplies an activity.
        interstitialAd = null
        activityRef = null

        ad.show(activity)
        FirebaseAnalyticsHelper.logInterstitialShown()
        Log.d(TAG, "Interstitial shown")
    }
    
    /**
     * Content callback: Called when interstitial is dismissed (user closes it)
     * count success: dismissal = completion
     */
    private fun setupContentCallback(ad: InterstitialAd) {
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            
            override fun onAdDismissedFullScreenContent() {
                FirebaseAnalyticsHelper.logInterstitialDismissed()
                // The dismissed ad is spent; it must not be shown again from the cache.
                interstitialAd = null
                
                // Count the successful interstitial
                val count = RewardedAdManager.recordAdWatched(context)
                val required = RewardedAdManager.adsRequired()
                val message = if (count >= required) {
                    FirebaseAnalyticsHelper.logAdFreeWindowActivated()
                    "No popups for 24h ✨"
                } else {
                    "$count of $required ads watched · Watch 1 more for 24h of no popups"
                }
                
                onMessage(message)
                Log.d(TAG, if (count >= required) "Interstitial counted — 24h ad-free granted" else "Interstitial counted — $count/$required")
                
                onAdCounted()
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                Log.w(TAG, "Interstitial failed to show: ${error.message}")
                FirebaseAnalyticsHelper.logInterstitialShowFailed(error.code)
                interstitialAd = null
                // Allow retry: reset sessionAdShown, mark pending and reload
                sessionAdShown = false
                pendingShow = true
                loadAd()
            }
        }
    }
}
