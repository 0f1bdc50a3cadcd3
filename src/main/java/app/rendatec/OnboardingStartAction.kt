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

/** Registers the finish callback and starts the walk-through once no permission dialog is up. */
suspend fun OnboardingViewModel.startIfNeeded(activity: MainActivity) {
    OnboardingFinishAction(this, activity).run()
    if (!dialogVisible) OnboardingStartAction(activity, this).run()
    // Not started because a dialog is up: setDialogVisible(false) starts it when it closes.
    startPending = !startScheduled
}
