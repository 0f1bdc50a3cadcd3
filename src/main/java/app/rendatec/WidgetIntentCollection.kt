/*
 * Suspends the caller and feeds each Intent that the activity's widgetIntent flow emits into one
 * WidgetIntentCollector. That collector turns widget deep links into writes on the Compose state
 * holders passed in. These must be the same state objects the UI reads, or the navigation changes
 * will not show. The caller has to run this in a coroutine it can cancel.
 */
package app.rendatec

import androidx.compose.runtime.MutableState

/**
 * Collects [activity].[app.rendatec.MainActivity.widgetIntent] with a
 * [WidgetIntentCollector]. Never returns, since the state flow never completes.
 */
suspend fun collectWidgetIntent(
    activity: MainActivity,
    bottomTab: MutableState<Int>,
    showSettings: MutableState<Boolean>,
    showFeedback: MutableState<Boolean>,
    showHajjGuide: MutableState<Boolean>,
    showWudhuSalat: MutableState<Boolean>,
    showPjhOperators: MutableState<Boolean>,
    showQibla: MutableState<Boolean>,
    showSupportSheet: MutableState<Boolean>,
    pendingQuranDeeplink: MutableState<String?>,
    pendingDeeplinkSurah: MutableState<Int?>,
    pendingDeeplinkAyah: MutableState<Int?>,
    pendingDeeplinkHadithSrc: MutableState<String?>,
    dailyShareData: MutableState<ShareData?>
) {
    // One collector is built per call and reused for every emission, so its references to the
    // state holders stay fixed for as long as collection runs.
    activity.widgetIntent.collect(
        WidgetIntentCollector(
            activity = activity,
            bottomTab = bottomTab,
            showSettings = showSettings,
            showFeedback = showFeedback,
            showHajjGuide = showHajjGuide,
            showWudhuSalat = showWudhuSalat,
            showPjhOperators = showPjhOperators,
            showQibla = showQibla,
            showSupportSheet = showSupportSheet,
            pendingQuranDeeplink = pendingQuranDeeplink,
            pendingDeeplinkSurah = pendingDeeplinkSurah,
            pendingDeeplinkAyah = pendingDeeplinkAyah,
            pendingDeeplinkHadithSrc = pendingDeeplinkHadithSrc,
            dailyShareData = dailyShareData
        )
    )
}
