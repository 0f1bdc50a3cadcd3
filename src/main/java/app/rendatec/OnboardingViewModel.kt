package app.rendatec

import android.app.Application
import android.content.Context
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class OnboardingViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The "onboarding_complete" flag persists across launches and stops scheduleStart from running
     * again.
     */
    private val prefs = application.getSharedPreferences("rendatec_prefs", Context.MODE_PRIVATE)
    /**
     * Held in memory only; it keeps scheduleStart from launching a second delayed start while one
     * is pending.
     */
    internal var startScheduled = false
        private set

    /**
     * Emit the Firebase analytics event matching the given step. No-op for
     * INACTIVE, which isn't a real onboarding stage.
     */
    private fun logStepAnalytics(step: OnboardingStep) {
        when (step) {
            OnboardingStep.INACTIVE -> { /* pre-flight, nothing to log */ }
            OnboardingStep.COMPLETE ->
                FirebaseAnalyticsHelper.logOnboardingCompleted()
            else ->
                FirebaseAnalyticsHelper.logOnboardingStepViewed(step.analyticsName, step.analyticsIndex)
        }
    }

    private val _step = MutableStateFlow(OnboardingStep.INACTIVE)
    val step: StateFlow<OnboardingStep> = _step.asStateFlow()

    /**
     * Bottom Y coordinate of the prayer pillar as reported by the spotlight
     * overlay. Defaults to 0.dp.
     */
    private val _prayerPillarBottomY = MutableStateFlow(0.dp)
    val prayerPillarBottomY: StateFlow<Dp> = _prayerPillarBottomY.asStateFlow()

    /** Called by the spotlight overlay when the prayer pillar position changes. */
    fun reportPrayerPillarBottom(y: Dp) {
        _prayerPillarBottomY.value = y
    }

    /** Callback fired when onboarding finishes (auto or manual). */
    var onOnboardingFinished: () -> Unit = {}

    /** Advance to the next step. */
    fun advance() {
        val next = _step.value.next()
        _step.value = next
        // The flag is stored before the callback runs, so the callback already sees onboarding as
        // complete.
        if (next == OnboardingStep.COMPLETE) {
            prefs.edit().putBoolean("onboarding_complete", true).apply()
            onOnboardingFinished()
        }
        // Logged after the state change and the callback; for COMPLETE this sends the completed
        // event instead of a step view.
        logStepAnalytics(next)
    }

    /**
     * Skip the entire onboarding walk-through at any step. Transitions state to
     * COMPLETE, marks the completion flag so the auto-trigger won't fire again,
     * emits an analytics event and invokes the finish callback.
     */
    fun forceComplete() {
        // Logs only the force-completed event; logStepAnalytics is not called here.
        _step.value = OnboardingStep.COMPLETE
        prefs.edit().putBoolean("onboarding_complete", true).apply()
        FirebaseAnalyticsHelper.logOnboardingForceCompleted()
        onOnboardingFinished()
    }

    /** True while the walk-through is active (spotlight shown). */
    val isActive: Boolean get() = _step.value != OnboardingStep.INACTIVE && _step.value != OnboardingStep.COMPLETE

    /** Called when the user taps a tab in the bottom bar. */
    fun onTabChanged(tabIndex: Int) {
        val current = _step.value
        // Taps on any other tab, or taps during non-guide steps, leave the step unchanged.
        if (current.isGuideStep && tabIndex == current.requiredTabIndex) {
            val next = current.next()
            _step.value = next
            logStepAnalytics(next)
        }
    }

    /** True while a location or notification permission dialog is up. */
    internal var dialogVisible = false
        private set
    /** A start asked for while a dialog was up; it runs once the dialog closes (startIfNeeded). */
    internal var startPending = false

    fun setDialogVisible(visible: Boolean) {
        dialogVisible = visible
        if (!visible && startPending) {
            startPending = false
            scheduleStart()
        }
    }

    /** Schedule the onboarding walk-through start after a delay. */
    fun scheduleStart() {
        if (prefs.getBoolean("onboarding_complete", false)) return
        if (_step.value != OnboardingStep.INACTIVE) return
        if (startScheduled) return
        startScheduled = true
        viewModelScope.launch {
            // State is checked again after the 800 ms delay because forceComplete may have run
            // meanwhile; the job is cancelled with viewModelScope.
            delay(800)
            if (_step.value == OnboardingStep.INACTIVE) {
                _step.value = OnboardingStep.HOME_PRAYER_INTRO
                // The started event is sent before the first step view event.
                FirebaseAnalyticsHelper.logOnboardingStarted()
                logStepAnalytics(OnboardingStep.HOME_PRAYER_INTRO)
            }
        }
    }

    /**
     * Reset the onboarding completion flag and reset state to INACTIVE,
     * so the walkthrough auto-triggers again (for testing).
     */
    fun resetForTesting() {
        // Clearing this lets scheduleStart launch again, but it does not cancel a start that is
        // already pending.
        startScheduled = false
        prefs.edit().putBoolean("onboarding_complete", false).apply()
        _step.value = OnboardingStep.INACTIVE
    }
}
