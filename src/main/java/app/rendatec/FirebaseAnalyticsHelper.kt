/*
 * Sends the app's analytics events to Firebase Analytics through one shared object. init stores
 * the Firebase instance, and internalLog and internalSetUserProperty are the only code here that
 * touches it; both use a safe call, so anything logged before init is dropped without error. The
 * direct log methods build an optional parameter Bundle through a builder lambda and pass it to
 * internalLog. The rest forward unchanged to per-feature analytics objects, and being internal,
 * the two low-level methods can also be called from elsewhere in the module.
 */
package app.rendatec

import android.content.Context
import android.os.Bundle
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics

object FirebaseAnalyticsHelper {

    /**
     * A compile-time constant, so other code can refer to this one preferences file name.
     */
    const val PREFS_NAME = "rendatec_prefs"

    /**
     * Stays null until init runs, and every logging path checks for null, so early calls are
     * no-ops rather than crashes.
     */
    private var analytics: FirebaseAnalytics? = null

    /**
     * Firebase.analytics takes the instance from the default Firebase app, so the context argument
     * is not read. Call this at startup before any event that must be recorded.
     */
    fun init(context: Context) {
        analytics = Firebase.analytics
    }

    /**
     * A null builder sends the event with a null bundle rather than an empty one. Otherwise the
     * builder runs as an extension on a new Bundle, so calls such as putString inside the lambda
     * add keys to that bundle.
     */
    internal fun internalLog(event: String, bundleBuilder: (Bundle.() -> Unit)? = null) {
        val bundle = if (bundleBuilder != null) {
            Bundle().apply(bundleBuilder)
        } else null

        analytics?.logEvent(event, bundle)
    }

    /**
     * Follows the same no-op rule as internalLog when init has not run.
     */
    internal fun internalSetUserProperty(name: String, value: String) {
        analytics?.setUserProperty(name, value)
    }

    /**
     * Uses the reserved screen_view event and sends screenName as both the screen name and the
     * screen class.
     */
    fun logScreenView(screenName: String) {
        internalLog("screen_view") {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
            putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenName)
        }
    }

    fun logSignUp(method: String) {
        internalLog("sign_up") {
            putString(FirebaseAnalytics.Param.METHOD, method)
        }
    }

    fun logSignIn(method: String) {
        // Uses Firebase's recommended "login" event name rather than a custom "sign_in".
        internalLog("login") {
            putString(FirebaseAnalytics.Param.METHOD, method)
        }
    }

    fun logSupportPurchased() {
        // Every parameter is a constant, so each call reports the same item, a value of 2.50 and
        // currency USD.
        internalLog("purchase") {
            putString(FirebaseAnalytics.Param.ITEM_NAME, "RendaTec Ad-Free")
            putDouble(FirebaseAnalytics.Param.VALUE, 2.50)
            putString(FirebaseAnalytics.Param.CURRENCY, "USD")
        }
    }

    fun logSupportTapped() {
        internalLog("support_tapped", null)
    }

    fun logSupportSheetShown(trigger: String) {
        internalLog("support_sheet_shown") {
            // "trigger" is a custom parameter key, not one of the FirebaseAnalytics.Param names.
            putString("trigger", trigger)
        }
    }

    fun logRewardedCardTapped() {
        internalLog("rewarded_card_tapped", null)
    }

    fun logRewardedAdCompleted(progress: Int) {
        internalLog("rewarded_ad_completed") {
            putInt("progress", progress)
        }
    }

    fun logRewardedAdLoadFailed(errorCode: Int) {
        internalLog("rewarded_ad_load_failed") {
            // The same "error_code" key is used for rewarded and interstitial load and show
            // failures, so only the event name tells them apart.
            putInt("error_code", errorCode)
        }
    }

    fun logRewardedAdShowFailed(errorCode: Int) {
        internalLog("rewarded_ad_show_failed") {
            putInt("error_code", errorCode)
        }
    }

    fun logInterstitialRequested() {
        internalLog("interstitial_requested", null)
    }

    fun logInterstitialLoaded() {
        internalLog("interstitial_loaded", null)
    }

    fun logInterstitialLoadFailed(errorCode: Int) {
        internalLog("interstitial_load_failed") { putInt("error_code", errorCode) }
    }

    fun logInterstitialShown() {
        internalLog("interstitial_shown", null)
    }

    fun logInterstitialShowFailed(errorCode: Int) {
        internalLog("interstitial_show_failed") { putInt("error_code", errorCode) }
    }

    fun logInterstitialDismissed() {
        internalLog("interstitial_dismissed", null)
    }

    fun logInterstitialClicked() {
        internalLog("interstitial_clicked", null)
    }

    fun logInterstitialWasted(reason: String) {
        // reason is passed through as free text under a custom key.
        internalLog("interstitial_wasted") { putString("reason", reason) }
    }

    /**
     * From here on, most methods are expression-bodied forwards: each passes its arguments
     * unchanged, including any Context, and returns whatever the feature object returns.
     */
    fun logHadithShared(context: Context, source: String, bookNumber: Int, hadithNumber: Int) =
        FirebaseHadithAnalytics.logHadithShared(context, source, bookNumber, hadithNumber)

    fun logRestaurantSearch(query: String) =
        FirebaseHalalAnalytics.logRestaurantSearch(query)

    fun logRestaurantFilterApplied(cuisine: String?, country: String?, verificationTier: String?) =
        FirebaseHalalAnalytics.logRestaurantFilterApplied(cuisine, country, verificationTier)

    fun logHalalViewSwitched(from: String, to: String) =
        FirebaseHalalAnalytics.logHalalViewSwitched(from, to)

    fun logRestaurantViewed(context: Context, restaurantName: String, restaurantId: String, source: String) =
        FirebaseHalalAnalytics.logRestaurantViewed(context, restaurantName, restaurantId, source)

    fun logRestaurantFavourited(restaurantId: String, action: String) =
        FirebaseHalalAnalytics.logRestaurantFavourited(restaurantId, action)

    fun logHalalCertLinkClicked(certBody: String, restaurantId: String) =
        FirebaseHalalAnalytics.logHalalCertLinkClicked(certBody, restaurantId)

    fun logHalalTierExplanationOpened() =
        FirebaseHalalAnalytics.logHalalTierExplanationOpened()

    fun logRestaurantAdded(country: String, cuisine: String, isCertified: Boolean, certBody: String?) =
        FirebaseHalalAnalytics.logRestaurantAdded(country, cuisine, isCertified, certBody)

    fun logOnboardingStarted() =
        FirebaseOnboardingAnalytics.logOnboardingStarted()

    fun logOnboardingStepViewed(stepName: String, stepIndex: Int) =
        FirebaseOnboardingAnalytics.logOnboardingStepViewed(stepName, stepIndex)

    fun logOnboardingCompleted() =
        FirebaseOnboardingAnalytics.logOnboardingCompleted()

    fun logOnboardingForceCompleted() =
        FirebaseOnboardingAnalytics.logOnboardingForceCompleted()

    fun logPrayerLogged(prayerName: String) =
        FirebasePrayerAnalytics.logPrayerLogged(prayerName)

    fun logQadhaLogged(prayerName: String?) =
        FirebasePrayerAnalytics.logQadhaLogged(prayerName)

    fun logAllFivePrayersCompleted() =
        FirebasePrayerAnalytics.logAllFivePrayersCompleted()

    fun logFastLogged(context: Context, dateKey: String, hadQadhaOutstanding: Boolean) =
        FirebaseCalendarAnalytics.logFastLogged(context, dateKey, hadQadhaOutstanding)

    fun logQadhaCounterAdjusted(delta: Int) =
        FirebaseCalendarAnalytics.logQadhaCounterAdjusted(delta)

    fun maybeLogPreRamadanEngagement(context: Context) =
        FirebaseCalendarAnalytics.maybeLogPreRamadanEngagement(context)

    /**
     * Unlike its neighbours, this one logs directly through internalLog instead of delegating.
     */
    fun logAdFreeWindowActivated() =
        internalLog("ad_free_window_activated", null)

    fun logQuranJourneyStarted() =
        FirebaseQuranAnalytics.logQuranJourneyStarted()

    /**
     * Forwards a user property refresh rather than an event, keyed on whether the journey has
     * started.
     */
    fun refreshJourneyUserProperty(hasStartedJourney: Boolean) =
        FirebaseQuranAnalytics.refreshJourneyUserProperty(hasStartedJourney)

    fun logSurahOpened(surahNumber: Int, surahName: String) =
        FirebaseQuranAnalytics.logSurahOpened(surahNumber, surahName)

    fun logQuranSurahOpened(surahNumber: Int, surahName: String, source: String) =
        FirebaseQuranAnalytics.logQuranSurahOpened(surahNumber, surahName, source)

    fun logQuranAyahPlayed(surahNumber: Int, ayahNumber: Int, reciterName: String) =
        FirebaseQuranAnalytics.logQuranAyahPlayed(surahNumber, ayahNumber, reciterName)

    /**
     * This autoplay variant takes a Context, which logQuranAyahPlayed does not.
     */
    fun logQuranAutoplayAyahPlayed(context: Context, surahNumber: Int, ayahNumber: Int, reciterName: String) =
        FirebaseQuranAnalytics.logQuranAutoplayAyahPlayed(context, surahNumber, ayahNumber, reciterName)

    fun logQuranAyahShared(context: Context, surahNumber: Int, ayahNumber: Int) =
        FirebaseQuranAnalytics.logQuranAyahShared(context, surahNumber, ayahNumber)

    fun logQuranAyahMarkedRead(context: Context, surahNumber: Int, ayahNumber: Int, surahName: String) =
        FirebaseQuranAnalytics.logQuranAyahMarkedRead(context, surahNumber, ayahNumber, surahName)

    fun logQuranKhatamCompleted(khatamNumber: Int) =
        FirebaseQuranAnalytics.logQuranKhatamCompleted(khatamNumber)

    fun logQuranBookmarked(surahNumber: Int, ayahNumber: Int) =
        FirebaseQuranAnalytics.logQuranBookmarked(surahNumber, ayahNumber)

    fun logQuranReciterChanged(reciterName: String) =
        FirebaseQuranAnalytics.logQuranReciterChanged(reciterName)

    fun logQuranTranslationChanged(languageCode: String) =
        FirebaseQuranAnalytics.logQuranTranslationChanged(languageCode)

    /**
     * Goes to the same prayer analytics object as logPrayerLogged, but this one also passes a
     * Context.
     */
    fun logSalahCompleted(context: Context, prayerName: String) =
        FirebasePrayerAnalytics.logSalahCompleted(context, prayerName)
}
