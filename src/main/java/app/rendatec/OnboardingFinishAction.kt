/*
 * Hooks the onboarding finish callback so completing onboarding notifies the activity's ad
 * manager.
 */
package app.rendatec

class OnboardingFinishAction(
    private val onboarding: OnboardingViewModel,
    private val activity: MainActivity
) {
    suspend fun run() {
        onboarding.onOnboardingFinished = {
            activity.adManager.onOnboardingCompleted(activity)
        }
    }
}
