/*
 * Models the onboarding walk-through as a fixed linear sequence of steps, with INACTIVE before it
 * starts and COMPLETE after it ends. next() sets the order, and the computed properties map each
 * step to a required bottom-bar tab, an analytics name and index, and a progress group. Guide
 * steps alternate with content steps. Each guide step names the tab whose tap in
 * OnboardingViewModel.onTabChanged moves it on.
 */
package app.rendatec

// ═══════════════════════════════════════════════════════════════════════
// ONBOARDING WALK-THROUGH STATE
// ═══════════════════════════════════════════════════════════════════════
enum class OnboardingStep {
    INACTIVE,
    HOME_PRAYER_INTRO,
    GUIDE_TO_HALAL,
    HALAL_DIRECTORY,
    GUIDE_TO_PRAYER,
    PRAYER_WIDGETS,
    GUIDE_TO_PLANNER,
    PLANNER_INTRO,
    GUIDE_TO_QURAN,
    QURAN_SUPPORT,
    COMPLETE,
    ;

    /**
     * Only the four GUIDE_TO_* steps are included here, and these are the only steps that a
     * matching tab tap can advance past.
     */
    val isGuideStep: Boolean get() = this in setOf(
        GUIDE_TO_HALAL,
        GUIDE_TO_PRAYER,
        GUIDE_TO_PLANNER,
        GUIDE_TO_QURAN,
    )

    /**
     * Gives the tab the user must tap to leave a guide step. Every other step gets -1, but
     * onTabChanged already rejects those steps on isGuideStep.
     */
    val requiredTabIndex: Int get() = when (this) {
        GUIDE_TO_HALAL -> 1
        GUIDE_TO_PRAYER -> 2
        GUIDE_TO_PLANNER -> 3
        GUIDE_TO_QURAN -> 4
        else -> -1
    }

    /**
     * Stable snake_case analytics identifier for use in
     * [FirebaseAnalyticsHelper.logOnboardingStepViewed]. Empty string for [INACTIVE]
     * and [COMPLETE].
     */
    val analyticsName: String get() = when (this) {
        INACTIVE -> ""
        HOME_PRAYER_INTRO -> "home_prayer_intro"
        GUIDE_TO_HALAL -> "guide_to_halal"
        HALAL_DIRECTORY -> "halal_directory"
        GUIDE_TO_PRAYER -> "guide_to_prayer"
        PRAYER_WIDGETS -> "prayer_widgets"
        GUIDE_TO_PLANNER -> "guide_to_planner"
        PLANNER_INTRO -> "planner_intro"
        GUIDE_TO_QURAN -> "guide_to_quran"
        QURAN_SUPPORT -> "quran_support"
        COMPLETE -> ""
    }

    /**
     * 0-indexed position among the walk-through steps, passed along with
     * [analyticsName]. -1 for [INACTIVE] and [COMPLETE].
     */
    val analyticsIndex: Int get() = when (this) {
        INACTIVE -> -1
        HOME_PRAYER_INTRO -> 0
        GUIDE_TO_HALAL -> 1
        HALAL_DIRECTORY -> 2
        GUIDE_TO_PRAYER -> 3
        PRAYER_WIDGETS -> 4
        GUIDE_TO_PLANNER -> 5
        PLANNER_INTRO -> 6
        GUIDE_TO_QURAN -> 7
        QURAN_SUPPORT -> 8
        COMPLETE -> -1
    }

    /**
     * Collapses the 9 walk-through steps into 5 progress groups. Returns -1 for
     * [INACTIVE] and [COMPLETE].
     */
    val progressIndex: Int get() = when (this) {
        INACTIVE -> -1
        // Pairs each step with the one after it. For example, GUIDE_TO_HALAL is in group 0 and
        // HALAL_DIRECTORY in group 1, so a guide step shares the group of the content step before
        // it.
        HOME_PRAYER_INTRO, GUIDE_TO_HALAL -> 0
        HALAL_DIRECTORY, GUIDE_TO_PRAYER -> 1
        PRAYER_WIDGETS, GUIDE_TO_PLANNER -> 2
        PLANNER_INTRO, GUIDE_TO_QURAN -> 3
        QURAN_SUPPORT -> 4
        COMPLETE -> -1
    }

    fun next(): OnboardingStep = when (this) {
        INACTIVE -> HOME_PRAYER_INTRO
        HOME_PRAYER_INTRO -> GUIDE_TO_HALAL
        GUIDE_TO_HALAL -> HALAL_DIRECTORY
        HALAL_DIRECTORY -> GUIDE_TO_PRAYER
        GUIDE_TO_PRAYER -> PRAYER_WIDGETS
        PRAYER_WIDGETS -> GUIDE_TO_PLANNER
        GUIDE_TO_PLANNER -> PLANNER_INTRO
        PLANNER_INTRO -> GUIDE_TO_QURAN
        GUIDE_TO_QURAN -> QURAN_SUPPORT
        QURAN_SUPPORT -> COMPLETE
        // COMPLETE maps to itself, so extra advance calls stay at COMPLETE.
        COMPLETE -> COMPLETE
    }
}
