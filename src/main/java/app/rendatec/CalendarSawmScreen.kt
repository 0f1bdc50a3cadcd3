/*
 * Renders the calendar screen and routes each request to turn on a Haidh option through up to
 * three gates before it is saved: the notification switch, the runtime notification permission,
 * and a one-time disclaimer. Three state slots hold the option at each step. The gate dialog sets
 * pendingOption while the system permission prompt is open, and consentOption once only the
 * disclaimer remains. applyOptionOrChainConsent is the shared last step, used by both the
 * permission callback and the gate dialog. The sign-in and profile screens replace the whole
 * layout while open, and the view model supplies every card's data.
 */
package app.rendatec

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.Locale

@Composable
fun CalendarSawmScreen(userLatitude: Double?, userLongitude: Double?) {
    val context = LocalContext.current
    val onSettingsClick = LocalOnSettingsClick.current
    val calendarVm: CalendarViewModel = viewModel()
    val restaurantVm: RestaurantViewModel = viewModel()
    val isLoggedIn by restaurantVm.isLoggedIn.collectAsState()
    val avatarUrl by restaurantVm.avatarUrl.collectAsState()
    var showAuth by remember { mutableStateOf(false) }
    var showProfile by remember { mutableStateOf(false) }

    // Keyed on Unit, this runs once when the screen enters composition. Because it comes before
    // the early returns, opening the auth or profile screen keeps it composed, so it does not run
    // again.
    LaunchedEffect(Unit) {
        FirebaseCalendarAnalytics.maybeLogPreRamadanEngagement(context)
    }

    // State for Haidh consent flows
    var pendingOption by remember { mutableStateOf<CalendarPrefs.HaidhOption?>(null) }
    // When non-null, the matching consent dialog is shown at the bottom of the screen. Only
    // FERTILE_WINDOW and OVULATION have a dialog; any other value renders nothing.
    var consentOption by remember { mutableStateOf<CalendarPrefs.HaidhOption?>(null) }
    // Holds the option waiting for the user to turn notifications on. While it is set, the gate
    // dialog is shown.
    var notificationGateOption by remember { mutableStateOf<CalendarPrefs.HaidhOption?>(null) }

    // The option is read and cleared before the result is checked, so a denied request leaves
    // nothing pending. The option stays off and no dialog reopens.
    val notifLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        val opt = pendingOption
        pendingOption = null
        if (granted && opt != null) {
            NotificationMasterHelper.enable(context)
            // Even with notifications now on, a fertile or ovulation option may still need its
            // disclaimer. The callback hands that case to consentOption instead of saving the
            // option.
            applyOptionOrChainConsent(context, calendarVm, opt) { needsConsent ->
                if (needsConsent) consentOption = opt
            }
        }
    }

    // The early return skips the main layout and all dialogs below. On sign-in, favourites reload
    // and calendar data syncs before the calendar returns.
    if (showAuth) {
        AuthScreen(
            onBack = { showAuth = false },
            onAuthSuccess = { showAuth = false; restaurantVm.loadFavourites(); calendarVm.syncOnLogin() }
        )
        return
    }

    // The profile screen reports the chosen avatar URL on close, and it is pushed to the view
    // model so the header updates.
    if (showProfile) {
        ProfileScreen { url ->
            showProfile = false
            restaurantVm.updateAvatarUrl(url)
        }
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(LocalAppColors.current.pageBg)
            .padding(start = 16.dp, end = 16.dp, top = 0.dp, bottom = 8.dp)
    ) {
        // The avatar goes to the profile when signed in, and to sign-in otherwise.
        RendaTecHeader(
            isLoggedIn = isLoggedIn,
            avatarUrl = avatarUrl,
            onProfileClick = { if (isLoggedIn) showProfile = true else showAuth = true },
            onSettingsClick = onSettingsClick
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Spacer(modifier = Modifier.height(2.dp))

            CalendarQadhaCard(
                owed = calendarVm.qadhaOwed,
                completed = calendarVm.qadhaCompleted,
                remaining = calendarVm.qadhaRemaining,
                daysUntilRamadan = calendarVm.daysUntilNextRamadan,
                qadhaHijriYear = calendarVm.qadhaHijriYear,
                onSaveOwed = { next -> calendarVm.updateQadhaOwed(next) }
            )

            CalendarHaidhCard(
                isFeatureOn = calendarVm.haidhFeatureOn,
                isCollapsed = calendarVm.haidhCardCollapsed,
                options = calendarVm.haidhOptions,
                onToggleFeature = { next -> calendarVm.updateHaidhFeatureOn(next) },
                onToggleCollapsed = { calendarVm.updateHaidhCardCollapsed(!calendarVm.haidhCardCollapsed) },
                onToggleOption = { opt, newVal ->
                    val needsNotif = opt in setOf(
                        CalendarPrefs.HaidhOption.PERIOD_REMINDER,
                        CalendarPrefs.HaidhOption.FERTILE_WINDOW,
                        CalendarPrefs.HaidhOption.OVULATION
                    )
                    when {
                        // Branch order matters. Turning an option off is saved at once with no
                        // checks.
                        !newVal -> calendarVm.updateHaidhOption(opt, false)
                        // The notification check runs before the disclaimer checks, so an option
                        // needing both goes through the gate first. For example, FERTILE_WINDOW
                        // with notifications off and its disclaimer unseen shows the gate dialog,
                        // then the consent dialog, and only after confirming is it saved.
                        needsNotif && !NotificationMasterHelper.isEnabled(context) -> {
                            // All Haidh reminder types require notifications — gate here regardless of consent state
                            notificationGateOption = opt
                        }
                        // These disclaimer branches are reached only when notifications are
                        // already on or the option is not a reminder type.
                        opt == CalendarPrefs.HaidhOption.FERTILE_WINDOW &&
                            !CalendarPrefs.isFertileDisclaimerSeen(context) ->
                            consentOption = opt
                        opt == CalendarPrefs.HaidhOption.OVULATION &&
                            !CalendarPrefs.isOvulationDisclaimerSeen(context) ->
                            consentOption = opt
                        else -> calendarVm.updateHaidhOption(opt, true)
                    }
                },
                onSignInClick = { if (!isLoggedIn) showAuth = true }
            )

            CalendarCycleInsightsCard(
                haidhFeatureOn = calendarVm.haidhFeatureOn,
                cyclePredictionsOn = calendarVm.cyclePredictionsOn,
                fertileWindowOn = calendarVm.fertileWindowOn,
                ovulationOn = calendarVm.ovulationOn,
                prediction = calendarVm.cyclePrediction,
                isCurrentlyHaidh = calendarVm.isCurrentlyHaidh(),
                currentPeriodDay = calendarVm.currentPeriodDay,
                haidhDateCount = calendarVm.haidhDateCount
            )

            CalendarLegendCard()

            // Cells are rebuilt on every recomposition, and each day's prayer count is looked up
            // by its date key.
            val cells = calendarVm.buildCellsForViewedMonth { key -> calendarVm.prayerCountFor(key) }
            // viewedMonth is 1-based, while GregorianCalendar months start at 0. A viewedMonth of
            // 3 becomes index 2, which formats as March. The title is cached until the viewed year
            // or month changes.
            val monthTitle = remember(calendarVm.viewedYear, calendarVm.viewedMonth) {
                val calendar = GregorianCalendar(calendarVm.viewedYear, calendarVm.viewedMonth - 1, 1)
                SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.time)
            }
            // Cached under the same keys as the month title, so the Hijri label changes only when
            // the viewed month does.
            val hijriHeader = remember(calendarVm.viewedYear, calendarVm.viewedMonth) {
                CalendarHijriUtil.formatHijriHeaderForMonth(calendarVm.viewedYear, calendarVm.viewedMonth)
            }

            // The flow and symptom flags are ANDed with haidhFeatureOn, so those controls stay
            // hidden when the feature is off, even if their own options are still stored as on.
            CalendarSection(
                cells = cells,
                selectedDateKey = calendarVm.selectedDateKey,
                monthLabel = monthTitle,
                hijriHeaderLabel = hijriHeader,
                canGoPrevious = calendarVm.canGoPreviousMonth,
                canGoNext = calendarVm.canGoNextMonth,
                onPreviousMonth = { calendarVm.goToPreviousMonth() },
                onNextMonth = { calendarVm.goToNextMonth() },
                onSelectDay = { log -> calendarVm.selectDay(log.dateKey) },
                onToggleFast = { log -> calendarVm.toggleFast(log.dateKey) },
                onToggleHaidh = { log -> calendarVm.toggleHaidh(log.dateKey) },
                haidhFeatureOn = calendarVm.haidhFeatureOn,
                flowOptionOn = calendarVm.haidhFeatureOn && calendarVm.flowOptionOn,
                symptomOptionOn = calendarVm.haidhFeatureOn && calendarVm.symptomOptionOn,
                onUpdateFlow = { key, intensity -> calendarVm.updateFlow(key, intensity) },
                onToggleSymptom = { key, sym -> calendarVm.toggleSymptom(key, sym) }
            )

            // The chart uses the same prediction object as the insights card, so the average
            // length and confidence match across both.
            CalendarHistoryChartCard(
                haidhFeatureOn = calendarVm.haidhFeatureOn,
                historyChartOn = calendarVm.historyChartOn,
                cycles = calendarVm.cycleHistory,
                averageCycleLength = calendarVm.cyclePrediction.averageCycleLength,
                confidence = calendarVm.cyclePrediction.confidence
            )
            // This section and the one below follow the viewed month, not today's date, so they
            // update with the month arrows.
            CalendarSunnahInfoSection(
                viewedYear = calendarVm.viewedYear,
                viewedMonth = calendarVm.viewedMonth
            )
            CalendarHaramInfoSection(
                viewedYear = calendarVm.viewedYear,
                viewedMonth = calendarVm.viewedMonth
            )
            // Leaves room below the last section when scrolled to the end.
            Spacer(modifier = Modifier.height(20.dp))
        }
    }

    // Notification permission gate
    notificationGateOption?.let { opt ->
        CalendarNotificationGateDialog(
            optionLabel = stringResource(opt.labelRes),
            onEnable = {
                val hasPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
                        PackageManager.PERMISSION_GRANTED
                if (hasPermission) {
                    // Below Android 13 there is no POST_NOTIFICATIONS runtime permission, so
                    // hasPermission is true and notifications are switched on directly.
                    NotificationMasterHelper.enable(context)
                    // The gate is cleared before chaining, so at most one dialog shows if a
                    // consent dialog follows.
                    notificationGateOption = null
                    applyOptionOrChainConsent(context, calendarVm, opt) { needsConsent ->
                        if (needsConsent) consentOption = opt
                    }
                } else {
                    // The option is stored before launching, because the permission callback
                    // receives only the granted flag and reads the option from pendingOption.
                    pendingOption = opt
                    notificationGateOption = null
                    notifLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            },
            onCancel = { notificationGateOption = null }
        )
    }

    // Consent dialogs
    when (consentOption) {
        // Confirming records the disclaimer as seen, so later toggles skip this dialog. Cancelling
        // leaves the option off and the flag unset, so the next toggle asks again.
        CalendarPrefs.HaidhOption.FERTILE_WINDOW -> {
            CalendarConsentDialog(
                title = stringResource(R.string.plan_consent_fertile_title),
                bullets = listOf(
                    stringResource(R.string.plan_consent_fertile_body1),
                    stringResource(R.string.plan_consent_fertile_body2),
                    stringResource(R.string.plan_consent_fertile_body3)
                ),
                confirmLabel = stringResource(R.string.plan_consent_confirm),
                cancelLabel = stringResource(R.string.plan_consent_cancel),
                onConfirm = {
                    CalendarPrefs.setFertileDisclaimerSeen(context, true)
                    calendarVm.updateHaidhOption(CalendarPrefs.HaidhOption.FERTILE_WINDOW, true)
                    consentOption = null
                },
                onCancel = { consentOption = null }
            )
        }
        // This works like the fertile dialog, with its own seen flag, so accepting one disclaimer
        // does not cover the other.
        CalendarPrefs.HaidhOption.OVULATION -> {
            CalendarConsentDialog(
                title = stringResource(R.string.plan_consent_ovulation_title),
                bullets = listOf(
                    stringResource(R.string.plan_consent_ovulation_body1),
                    stringResource(R.string.plan_consent_ovulation_body2),
                    stringResource(R.string.plan_consent_ovulation_body3)
                ),
                confirmLabel = stringResource(R.string.plan_consent_confirm),
                cancelLabel = stringResource(R.string.plan_consent_cancel),
                onConfirm = {
                    CalendarPrefs.setOvulationDisclaimerSeen(context, true)
                    calendarVm.updateHaidhOption(CalendarPrefs.HaidhOption.OVULATION, true)
                    consentOption = null
                },
                onCancel = { consentOption = null }
            )
        }
        else -> {}
    }
}

/**
 * Saves the option as on, or reports that a disclaimer is still needed. The callback gets true
 * only for FERTILE_WINDOW or OVULATION whose disclaimer has not been seen, and in that case
 * nothing is saved. Otherwise the option is saved and false is reported. Both callers act only on
 * true.
 */
private fun applyOptionOrChainConsent(
    ctx: Context,
    calendarVm: CalendarViewModel,
    opt: CalendarPrefs.HaidhOption,
    onNeedsConsent: (Boolean) -> Unit
) {
    when {
        opt == CalendarPrefs.HaidhOption.FERTILE_WINDOW &&
            !CalendarPrefs.isFertileDisclaimerSeen(ctx) -> onNeedsConsent(true)
        opt == CalendarPrefs.HaidhOption.OVULATION &&
            !CalendarPrefs.isOvulationDisclaimerSeen(ctx) -> onNeedsConsent(true)
        else -> {
            // Saving comes before the callback, so the option is stored by the time the caller
            // hears false.
            calendarVm.updateHaidhOption(opt, true)
            onNeedsConsent(false)
        }
    }
}
