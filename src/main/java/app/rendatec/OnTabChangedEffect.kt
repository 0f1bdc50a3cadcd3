package app.rendatec

import androidx.compose.runtime.MutableState

/**
 * Tells [onboarding] the current bottom-nav tab.
 * Top-level function — not @Composable, not inside a Composable body.
 */
fun onTabChangedEffect(onboarding: OnboardingViewModel, bottomTab: MutableState<Int>) {
    // This reads the tab once per call and does not observe later changes.
    onboarding.onTabChanged(bottomTab.value)
}
