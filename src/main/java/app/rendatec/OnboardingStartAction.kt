package app.rendatec

class OnboardingStartAction(
    private val activity: MainActivity,
    private val onboarding: OnboardingViewModel
) {
    /**
     * Flags are read once; if any dialog is still showing, this call schedules nothing.
     */
    suspend fun run() {
        // Start onboarding after all permission dialogs are done
        if (!activity.showLocationRationale
            && !activity.showLocationGoToSettings
            && !activity.showNotificationPrompt
        ) {
            onboarding.scheduleStart()
        }
    }
}
