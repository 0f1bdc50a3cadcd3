/*
 * Turns the widget_deeplink extra of an emitted Intent into UI state. The tab and support-sheet
 * handlers close every overlay screen and set the target tab or sheet. The Quran handler also
 * stores the link details, and the share handler fills dailyShareData. Every recognised or unknown
 * link ends by setting the activity's widgetIntent back to null, so a state flow does not hand the
 * same Intent to a later collector.
 */
package app.rendatec

import android.content.Intent
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Named [FlowCollector] that handles widget deep links delivered through [MainActivity.widgetIntent].
 */
class WidgetIntentCollector(
    private val activity: MainActivity,
    private val bottomTab: MutableState<Int>,
    private val showSettings: MutableState<Boolean>,
    private val showFeedback: MutableState<Boolean>,
    private val showHajjGuide: MutableState<Boolean>,
    private val showWudhuSalat: MutableState<Boolean>,
    private val showPjhOperators: MutableState<Boolean>,
    private val showQibla: MutableState<Boolean>,
    private val showSupportSheet: MutableState<Boolean>,
    private val pendingQuranDeeplink: MutableState<String?>,
    private val pendingDeeplinkSurah: MutableState<Int?>,
    private val pendingDeeplinkAyah: MutableState<Int?>,
    private val pendingDeeplinkHadithSrc: MutableState<String?>,
    private val dailyShareData: MutableState<ShareData?>
) : FlowCollector<Intent?> {

    /**
     * Null is ignored, and that includes the null this class writes after handling a link. An
     * Intent without a widget_deeplink extra is ignored too and is left in the flow.
     */
    override suspend fun emit(value: Intent?) {
        if (value == null) return
        val deeplink = value.getStringExtra("widget_deeplink") ?: return
        // Unrecognised link strings are only cleared from the flow, with no navigation.
        when (deeplink) {
            "prayer_tracker"             -> navigateToPrayerTab()
            "quran_journey_start",
            "quran_journey_continue",
            "quran_ayah",
            "hadith"                     -> navigateToQuranTab(deeplink, value)
            "share_daily"                -> openShareDailySheet()
            "show_support_sheet"         -> openSupportSheet()
            else -> { activity.widgetIntent.value = null }
        }
    }

    /**
     * Tab index 2 is the one logCurrentScreen reports as "Prayer". showSupportSheet is not touched
     * here.
     */
    private fun navigateToPrayerTab() {
        bottomTab.value = 2
        showSettings.value = false
        showFeedback.value = false
        showHajjGuide.value = false
        showWudhuSalat.value = false
        showPjhOperators.value = false
        showQibla.value = false
        activity.widgetIntent.value = null
    }

    /**
     * All four Quran and hadith links share this path. The link string is kept in
     * pendingQuranDeeplink so they can still be told apart.
     */
    private fun navigateToQuranTab(deeplink: String, intent: Intent) {
        bottomTab.value = 4
        showSettings.value = false
        showFeedback.value = false
        showHajjGuide.value = false
        showWudhuSalat.value = false
        showPjhOperators.value = false
        showQibla.value = false
        pendingQuranDeeplink.value = deeplink
        // getIntExtra returns -1 when the extra is missing, and any value below 1 becomes null.
        // Surah 0 or a missing surah gives null, while surah 36 stays 36.
        val surah = intent.getIntExtra("surah", -1); pendingDeeplinkSurah.value = if (surah > 0) surah else null
        val ayah  = intent.getIntExtra("ayah", -1);  pendingDeeplinkAyah.value   = if (ayah > 0)  ayah  else null
        // This is null when the intent carries no hadith_source.
        pendingDeeplinkHadithSrc.value = intent.getStringExtra("hadith_source")
        activity.widgetIntent.value = null
    }

    private suspend fun openShareDailySheet() {
        val c = WidgetData.loadDailyInspiration(activity)
        // The when has no else, so every DailySourceType must be mapped here. QURAN becomes an
        // Ayah share, and both hadith collections become a Hadith share built from the same four
        // fields.
        val shareData: ShareData = when (c.sourceType) {
            DailySourceType.QURAN ->
                ShareData.Ayah(c.arabicText, c.mainText,
                    c.shareRefName, c.shareRefLocator)
            DailySourceType.BUKHARI, DailySourceType.MUSLIM ->
                ShareData.Hadith(c.arabicText, c.mainText,
                    c.shareRefName, c.shareRefLocator)
        }
        dailyShareData.value = shareData
        activity.widgetIntent.value = null
    }

    /**
     * The bottom tab is left unchanged, so the sheet opens over whichever tab is current.
     */
    private fun openSupportSheet() {
        showSettings.value = false
        showFeedback.value = false
        showHajjGuide.value = false
        showWudhuSalat.value = false
        showPjhOperators.value = false
        showQibla.value = false
        showSupportSheet.value = true
        FirebaseAnalyticsHelper.logSupportSheetShown("widget_locked")
        activity.widgetIntent.value = null
    }
}
