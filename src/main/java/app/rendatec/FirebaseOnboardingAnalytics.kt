package app.rendatec

/**
 * First-run activation funnel — onboarding.
 *
 * Events:
 *   - onboarding_started            — single activation entry signal
 *   - onboarding_step_viewed        — per-step funnel (name + index)
 *   - onboarding_completed          — completion conversion
 *   - onboarding_force_completed    — onboarding was force-completed
 */
object FirebaseOnboardingAnalytics {

    /** First-run onboarding — started (single activation key). */
    fun logOnboardingStarted() {
        FirebaseAnalyticsHelper.internalLog("onboarding_started")
    }

    /** First-run onboarding — step viewed. */
    fun logOnboardingStepViewed(stepName: String, stepIndex: Int) {
        FirebaseAnalyticsHelper.internalLog("onboarding_step_viewed") {
            putString("step_name", stepName)
            putInt("step_index", stepIndex)
        }
    }

    /** First-run onboarding — completed. */
    fun logOnboardingCompleted() {
        FirebaseAnalyticsHelper.internalLog("onboarding_completed")
        // Only the normal completion path sets the onboarding_completed user property.
        FirebaseAnalyticsHelper.internalSetUserProperty("onboarding_completed", "true")
    }

    /** Force-completion path. */
    fun logOnboardingForceCompleted() {
        // Force completion sends its own event and sets no user property, so it stays separate
        // from onboarding_completed.
        FirebaseAnalyticsHelper.internalLog("onboarding_force_completed")
    }
}
