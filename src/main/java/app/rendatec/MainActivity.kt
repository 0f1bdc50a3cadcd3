/*
 * Hosts the app's single Compose screen tree and connects it to platform services: location and
 * notification permissions, exact-alarm and support prompts, ad consent, billing and deep links.
 * onCreate reads link extras and checks location permission, then setContent builds remembered UI
 * state and a `when` chain that shows at most one overlay screen (feedback, settings, guides,
 * Qibla) in place of the bottom-tab page chosen by `currentPage`. Links arriving at any time reach
 * the UI through two MutableStateFlows, `widgetIntent` and `pendingTab`, which `readLinkExtras`
 * fills and LaunchedEffect collectors drain. A coroutine started after setContent waits 300 ms,
 * then starts analytics, billing restore, alarm re-arming and widget-link restore, and last the
 * consent flow that in turn initializes the ad SDK. onStart and onStop pass foreground changes to
 * the interstitial manager, and onStop also saves any unhandled widget link.
 */
package app.rendatec

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel
import app.rendatec.ui.theme.RendaTecTheme
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * UI flags such as `locationGranted` are Compose state held on the activity itself rather than
 * inside setContent, so the permission callbacks registered as fields can drive dialogs in the
 * composition; private setters keep those writes inside this class.
 */
class MainActivity : ComponentActivity() {

    // ── Lazily created ad and billing managers ──────────────────────────
    val billingManager       by lazy { BillingManager(this) }
    /**
     * Each manager is built on first access; onDestroy touches all three, which creates any
     * manager that was not used before then.
     */
    val adManager            by lazy { InterstitialAdManager(this) }
    val rewardedAdLoader     by lazy { RewardedAdLoader(this) }
    /**
     * Holds the consent object once initializeConsent has run; it stays null until then.
     */
    private var consentInformation: ConsentInformation? = null
    /**
     * Becomes true when either fine or coarse location is held, from the check in onCreate or from
     * the request result; a LaunchedEffect keyed on it then calls fetchUserLocation. Nothing here
     * sets it back to false.
     */
    var locationGranted by mutableStateOf(false)
        private set
    /**
     * Set in onCreate only when neither location permission is held; the Allow button of the
     * dialog it drives launches the permission request.
     */
    var showLocationRationale by mutableStateOf(false)
        private set
    /**
     * Raised only when the request result grants neither permission; the dialog it drives opens
     * this app's system details page.
     */
    var showLocationGoToSettings by mutableStateOf(false)
        private set
    /**
     * Left publicly settable because both the permission callback and the composables write it;
     * the notif_prompt_shown preference limits the automatic prompt to once per install.
     */
    var showNotificationPrompt by mutableStateOf(false)
    /**
     * One-shot handoff from the permission callback, which runs outside the composition and cannot
     * reach the remembered `notifEnabled`, to a LaunchedEffect that sets `notifEnabled` to true
     * and then clears this flag.
     */
    var openSettingsAfterNotifGrant by mutableStateOf(false)

    /**
     * Registered as a field initializer, so registration happens before the activity is started,
     * as the Activity Result API requires. A denial only closes the prompt and leaves
     * `notifEnabled` unchanged.
     */
    private val notifPermLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        showNotificationPrompt = false
        if (granted) {
            enablePushNotifications()
            openSettingsAfterNotifGrant = true
        }
    }

    /**
     * Holds an intent carrying widget_deeplink until collectWidgetIntent consumes it; onStop saves
     * a still-pending one through WidgetIntentManager, and the startup coroutine loads it back.
     */
    val widgetIntent = MutableStateFlow<Intent?>(null)

    /** Tab asked for by a notification (navigate_to_tab, notification_deeplink=planner, open_rewarded_card). */
    val pendingTab = MutableStateFlow<Int?>(null)

    /**
     * Called for the launch intent in onCreate and for each later intent in onNewIntent. The
     * widget check stands apart from the `when`, so one intent can set both flows. The `when`
     * takes only the first matching branch: an intent with navigate_to_tab=2 and
     * notification_deeplink=planner yields tab 2, not 3.
     */
    private fun readLinkExtras(intent: Intent) {
        if (intent.hasExtra("widget_deeplink")) widgetIntent.value = intent
        when {
            // getIntExtra returns the default 0 when the extra exists but is not an Int, so such
            // an intent opens tab 0.
            intent.hasExtra("navigate_to_tab") -> pendingTab.value = intent.getIntExtra("navigate_to_tab", 0)
            // Index 3 is the CalendarSawmScreen page and index 0 is HomeScreen, which hosts the
            // watch-ads card, in the tab `when` below.
            intent.getStringExtra("notification_deeplink") == "planner" -> pendingTab.value = 3
            intent.getBooleanExtra("open_rewarded_card", false) -> pendingTab.value = 0
        }
    }

    /**
     * Shared by the permission-grant callback, the pre-Android 13 branch of the notification
     * dialog and the Home switch, so all three enable alarms the same way.
     */
    private fun enablePushNotifications() {
        NotificationMasterHelper.enable(this)
    }

    /**
     * A key missing from the result map counts as not granted through `?: false`. Either
     * permission is enough, so an approximate-only grant still sets `locationGranted`; only a
     * denial of both leads to the settings dialog.
     */
    private val locationPermissionRequest = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val fineGranted   = permissions[Manifest.permission.ACCESS_FINE_LOCATION] ?: false
        val coarseGranted = permissions[Manifest.permission.ACCESS_COARSE_LOCATION] ?: false
        if (!fineGranted && !coarseGranted) {
            showLocationGoToSettings = true
        } else {
            locationGranted = true
        }
    }

    /**
     * MobileAds.initialize is started from an IO coroutine in lifecycleScope. Its completion
     * listener switches to the main thread with runOnUiThread before telling both ad loaders the
     * SDK is ready, so neither loader is told before initialization finishes. Both consent
     * callbacks lead here.
     */
    private fun initializeAdMobOnBackground() {
        lifecycleScope.launch(Dispatchers.IO) {
            MobileAds.initialize(this@MainActivity) {
                runOnUiThread {
                    adManager.onAdMobReady()
                    rewardedAdLoader.onAdMobReady()
                }
            }
        }
    }

    /**
     * Ad initialization depends on consent: on a successful update it runs from the callback of
     * loadAndShowConsentFormIfRequired, so it waits until any form is finished, and on a failed
     * update it runs at once from the error callback.
     */
    private fun initializeConsent() {
        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false).build()
        val info = UserMessagingPlatform.getConsentInformation(this)
        consentInformation = info
        // Ads are initialized whether or not the consent update succeeds
        info.requestConsentInfoUpdate(this, params,
            { UserMessagingPlatform.loadAndShowConsentFormIfRequired(this) { initializeAdMobOnBackground() } },
            { initializeAdMobOnBackground() }
        )
    }

    /**
     * Runs before onCreate; the context wrapped by LanguageLocaleManager becomes the base, so
     * getString and stringResource in this activity resolve against it.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LanguageLocaleManager.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen library requires installSplashScreen before super.onCreate;
        // enableEdgeToEdge follows once the activity is set up.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Cold-start links are read here; warm starts go through onNewIntent to the same reader.
        intent?.let { readLinkExtras(it) }
        // onCreate also runs when the activity is recreated, for example on a configuration
        // change, so such recreations count as opens too.
        SupportPromptManager.incrementOpenCount(this)

        // The rationale dialog is raised only when both checks fail; holding either permission
        // marks location as granted right away.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showLocationRationale = true
        } else {
            locationGranted = true
        }

        setContent {
            val context = LocalContext.current
            // viewModel() scopes both models to this activity's ViewModelStore, so they outlive
            // recreation while the remembered values below do not.
            val viewModel: RestaurantViewModel = viewModel()
            val onboardingViewModel: OnboardingViewModel = viewModel()

            val onboardingStep by onboardingViewModel.step.collectAsState()
            val pillarBottomY by onboardingViewModel.prayerPillarBottomY.collectAsState()

            val scope = rememberCoroutineScope()

            // Remembered so the preferences object is looked up once per composition, not on each
            // recomposition.
            val prefs = remember {
                context.getSharedPreferences("rendatec_prefs", Context.MODE_PRIVATE)
            }
            // Seeded from the stored flag; the LaunchedEffect below writes each change back and
            // also rewrites the loaded value once on first composition.
            var notifEnabled by remember {
                mutableStateOf(prefs.getBoolean("notif_enabled", false))
            }
            LaunchedEffect(notifEnabled) {
                prefs.edit().putBoolean("notif_enabled", notifEnabled).apply()
            }

            // Same load-and-write-back pattern as `notifEnabled`; `darkMode` also picks the colour
            // set and the theme below.
            var darkMode by remember {
                mutableStateOf(prefs.getBoolean("dark_mode", false))
            }
            LaunchedEffect(darkMode) {
                prefs.edit().putBoolean("dark_mode", darkMode).apply()
            }

            // Only the settings flag is rememberSaveable and survives recreation; the other
            // overlay flags reset to false. The MutableState holders are kept apart from the
            // delegated vars so collectWidgetIntent can write through them directly.
            val showSettingsState = rememberSaveable { mutableStateOf(false) }
            val showFeedbackState = remember { mutableStateOf(false) }
            val showWudhuState    = remember { mutableStateOf(false) }
            val showHajjState     = remember { mutableStateOf(false) }
            val showPjhState      = remember { mutableStateOf(false) }
            val showSupportState  = remember { mutableStateOf(false) }
            val showQiblaState    = remember { mutableStateOf(false) }
            var showSettings    by showSettingsState
            var showFeedback    by showFeedbackState
            var showWudhu       by showWudhuState
            var showHajj        by showHajjState
            var showPjh        by showPjhState
            var showSupport     by showSupportState
            var showQibla       by showQiblaState
            // Raised when notifications turn on and ExactAlarmPermissionHelper.shouldPrompt
            // agrees; every way out of its dialog calls markPromptShown.
            var showExactAlarmPrompt by remember { mutableStateOf(false) }

            val snackbarHostState = remember { SnackbarHostState() }
            // Seeded from RewardedAdManager; kept current by the reward callback, by
            // setUpAdCallbacks through the holders and by the polling loop below.
            val adsWatchedState     = remember { mutableStateOf(RewardedAdManager.adsWatched(this@MainActivity)) }
            val adFreeRemainState   = remember { mutableStateOf(RewardedAdManager.adFreeRemainingMs(this@MainActivity)) }
            var adsWatched      by adsWatchedState
            var adFreeRemainMs  by adFreeRemainState

            // Runs once per composition; the reward callback captures this composition's scope and
            // snackbar host, so it refreshes both counters and shows the unlock message.
            LaunchedEffect(Unit) {
                rewardedAdLoader.onRewardEarned = {
                    adsWatched = RewardedAdManager.adsWatched(this@MainActivity)
                    adFreeRemainMs = RewardedAdManager.adFreeRemainingMs(this@MainActivity)
                    scope.launch { snackbarHostState.showSnackbar(getString(R.string.ad_free_unlocked)) }
                }
                // Loading, progress and error messages of both ad flows go to the snackbar.
                setUpAdCallbacks(this@MainActivity, scope, snackbarHostState, adsWatchedState, adFreeRemainState)
            }

            // Keeps the rewarded-ad counters current while the activity is shown
            LaunchedEffect(Unit) {
                // Polls once per 1000 ms until the composition leaves; the ad-free time left shown
                // on Home thus drops by about 1000 per tick, for example from 90000 to 89000.
                while (true) {
                    adsWatched = RewardedAdManager.adsWatched(this@MainActivity)
                    adFreeRemainMs = RewardedAdManager.adFreeRemainingMs(this@MainActivity)
                    delay(1000)
                }
            }

            // Consumes the handoff from notifPermLauncher; clearing the flag after use means a
            // later grant raises it again and is seen as a new change.
            LaunchedEffect(openSettingsAfterNotifGrant) {
                if (openSettingsAfterNotifGrant) {
                    notifEnabled = true
                    openSettingsAfterNotifGrant = false
                }
            }

            // The shown flag is saved before the dialog opens, so dismissing it or closing the app
            // still keeps it from returning; it is also skipped when alarms are already enabled.
            LaunchedEffect(Unit) {
                if (!prefs.getBoolean("notif_prompt_shown", false) &&
                    !NotificationMasterHelper.isEnabled(this@MainActivity)) {
                    prefs.edit().putBoolean("notif_prompt_shown", true).apply()
                    showNotificationPrompt = true
                }
            }

            // Keyed on `notifEnabled`, so it is checked on first composition and on each change;
            // turning notifications off never raises the prompt.
            LaunchedEffect(notifEnabled) {
                if (notifEnabled && ExactAlarmPermissionHelper.shouldPrompt(context)) {
                    showExactAlarmPrompt = true
                }
            }

            // Checked once per composition; SupportPromptManager decides whether to show it, with
            // the open count raised in onCreate.
            LaunchedEffect(Unit) {
                if (SupportPromptManager.shouldShowPrompt(context)) {
                    showSupport = true
                }
            }

            // Decided once from the intent present at first composition: both the rendatec scheme
            // and the reset-password host are needed, and a null `data` gives false.
            var showResetPassword by remember {
                val data = intent?.data
                mutableStateOf(data?.scheme == "rendatec" && intent?.data?.host == "reset-password")
            }

            // The colour set follows `darkMode`, so toggling it in Settings recolours the whole
            // tree at once.
            val colors = if (darkMode) DarkAppColors else LightAppColors

            // Inside the theme, every composable gets the colour set, a callback that opens
            // Settings, and a layout direction fixed to left-to-right whatever the locale.
            RendaTecTheme(darkTheme = darkMode) {
                CompositionLocalProvider(
                    LocalAppColors        provides colors,
                    LocalOnSettingsClick  provides { showSettings = true },
                    LocalLayoutDirection  provides LayoutDirection.Ltr
                ) {
                    // The reset-password screen replaces the whole UI, including the dialogs, the
                    // bottom bar and the overlays, until its back action clears the flag.
                    if (showResetPassword) {
                        ResetPasswordScreen(onBack = {
                            showResetPassword = false
                        })
                    } else {

                        // Allow closes this dialog before launching the request for both
                        // permissions; Not now leaves location ungranted, and nothing here asks
                        // again before the next onCreate.
                        if (showLocationRationale) {
                            AlertDialog(
                                onDismissRequest = { showLocationRationale = false },
                                confirmButton = {
                                    Button(
                                        onClick = {
                                            showLocationRationale = false
                                            locationPermissionRequest.launch(arrayOf(
                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                Manifest.permission.ACCESS_COARSE_LOCATION
                                            ))
                                        },
                                        colors = ButtonDefaults.buttonColors(containerColor = BrandDeepTeal)
                                    ) { Text(stringResource(R.string.allow)) }
                                },
                                dismissButton = {
                                    TextButton(onClick = { showLocationRationale = false }) {
                                        Text(stringResource(R.string.not_now))
                                    }
                                },
                                title = { Text(stringResource(R.string.location_permission_title)) },
                                text  = { Text(stringResource(R.string.location_permission_message)) }
                            )
                        }

                        // FLAG_ACTIVITY_NEW_TASK is set on the intent to the app details page,
                        // which is built from this app's package name.
                        if (showLocationGoToSettings) {
                            AlertDialog(
                                onDismissRequest = { showLocationGoToSettings = false },
                                confirmButton = {
                                    Button(
                                        onClick = {
                                            showLocationGoToSettings = false
                                            val intent = Intent(
                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package", context.packageName, null)
                                            )
                                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                            context.startActivity(intent)
                                        },
                                        colors = ButtonDefaults.buttonColors(containerColor = BrandDeepTeal)
                                    ) { Text(stringResource(R.string.go_to_settings)) }
                                },
                                dismissButton = {
                                    TextButton(onClick = { showLocationGoToSettings = false }) {
                                        Text(stringResource(R.string.not_now))
                                    }
                                },
                                title = { Text(stringResource(R.string.location_permission_title)) },
                                text  = { Text(stringResource(R.string.location_permission_denied_message)) }
                            )
                        }

                        // From Android 13 (TIRAMISU) notifications need the POST_NOTIFICATIONS
                        // runtime permission, so the launcher is used and its callback finishes
                        // the setup; older versions have no such permission, so alarms are enabled
                        // and `notifEnabled` set at once.
                        if (showNotificationPrompt) {
                            NotificationPermissionDialog(
                                onConfirm = {
                                    showNotificationPrompt = false
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                        notifPermLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                                    } else {
                                        enablePushNotifications()
                                        notifEnabled = true
                                    }
                                },
                                onDismiss = { showNotificationPrompt = false }
                            )
                        }

                        // Outside taps, Go to settings and Not now all call markPromptShown, so
                        // shouldPrompt can tell afterwards that the prompt was already shown.
                        if (showExactAlarmPrompt) {
                            AlertDialog(
                                onDismissRequest = {
                                    showExactAlarmPrompt = false
                                    ExactAlarmPermissionHelper.markPromptShown(context)
                                },
                                confirmButton = {
                                    Button(
                                        onClick = {
                                            showExactAlarmPrompt = false
                                            ExactAlarmPermissionHelper.markPromptShown(context)
                                            ExactAlarmPermissionHelper.openSettings(context)
                                        },
                                        colors = ButtonDefaults.buttonColors(containerColor = BrandDeepTeal)
                                    ) { Text(stringResource(R.string.go_to_settings)) }
                                },
                                dismissButton = {
                                    TextButton(onClick = {
                                        showExactAlarmPrompt = false
                                        ExactAlarmPermissionHelper.markPromptShown(context)
                                    }) {
                                        Text(stringResource(R.string.not_now))
                                    }
                                },
                                title = { Text(stringResource(R.string.exact_alarm_title)) },
                                text  = { Text(stringResource(R.string.exact_alarm_message)) }
                            )
                        }

                        // Reports whether one of the location or notification dialogs is showing,
                        // so the onboarding model can react while a dialog covers the screen.
                        LaunchedEffect(showLocationRationale, showLocationGoToSettings, showNotificationPrompt) {
                            onboardingViewModel.setDialogVisible(
                                showLocationRationale || showLocationGoToSettings || showNotificationPrompt
                            )
                        }

                        // startIfNeeded runs once per composition; the model decides whether
                        // onboarding actually starts.
                        LaunchedEffect(Unit) {
                            onboardingViewModel.startIfNeeded(this@MainActivity)
                        }

                        // Also fires on first composition, so a permission already held at launch
                        // fetches the location at once.
                        LaunchedEffect(locationGranted) {
                            if (locationGranted) viewModel.fetchUserLocation()
                        }

                        val userLocation by viewModel.userLocation.collectAsState()
                        // rememberSaveable keeps the tab across recreation. The indexes are 0
                        // Home, 1 Halal, 2 Prayer, 3 CalendarSawm and 4 QuranHadith; any other
                        // value shows an empty page.
                        val currentPageState = rememberSaveable { mutableStateOf(0) }
                        var currentPage  by currentPageState
                        // Price text from the billing manager, shared by the Home card and the
                        // support sheet.
                        val formattedPrice by billingManager.formattedPrice.collectAsState()

                        // Details carried by a widget deep link
                        val deepLinkState             = remember { mutableStateOf<String?>(null) }
                        // Surah, ayah and hadith source are read by QuranHadithScreen together
                        // with the link kind in `deepLinkState`; only the kind is cleared once it
                        // is handled.
                        val deepLinkSurahState        = remember { mutableStateOf<Int?>(null) }
                        val deepLinkAyahState         = remember { mutableStateOf<Int?>(null) }
                        val deepLinkHadithSourceState = remember { mutableStateOf<String?>(null) }
                        val shareDataState = remember { mutableStateOf<ShareData?>(null) }
                        var shareData by shareDataState

                        // Consumes every widget deep link, with the values the widgets and the Quran audio
                        // notification send, through WidgetIntentCollector.
                        LaunchedEffect(Unit) {
                            // All holders are passed as MutableState objects, so the collector
                            // writes straight into the same state this UI reads.
                            collectWidgetIntent(
                                activity = this@MainActivity, bottomTab = currentPageState,
                                showSettings = showSettingsState, showFeedback = showFeedbackState,
                                showHajjGuide = showHajjState, showWudhuSalat = showWudhuState,
                                showPjhOperators = showPjhState, showQibla = showQiblaState,
                                showSupportSheet = showSupportState, pendingQuranDeeplink = deepLinkState,
                                pendingDeeplinkSurah = deepLinkSurahState, pendingDeeplinkAyah = deepLinkAyahState,
                                pendingDeeplinkHadithSrc = deepLinkHadithSourceState, dailyShareData = shareDataState
                            )
                        }

                        // Tabs named by notifications; overlays are closed so the tab is visible.
                        LaunchedEffect(Unit) {
                            // Null is skipped, including the null written after each tab is
                            // applied. The reset matters because a StateFlow does not emit a value
                            // equal to its current one, so asking for tab 3 twice in a row would
                            // otherwise be lost. Example: navigate_to_tab=2 while Settings is open
                            // closes Settings and shows the Prayer page. The support sheet is left
                            // as it is.
                            pendingTab.collect { tab ->
                                if (tab == null) return@collect
                                showSettings = false
                                showFeedback = false
                                showHajj = false
                                showWudhu = false
                                showPjh = false
                                showQibla = false
                                currentPage = tab
                                pendingTab.value = null
                            }
                        }

                        // Keyed on the page, so the onboarding model learns of every tab change
                        // and of the first page on launch.
                        LaunchedEffect(currentPage) {
                            onboardingViewModel.onTabChanged(currentPage)
                        }

                        // Names the visible screen in priority order: settings, then hajj_umrah,
                        // wudhu_salat, pjh_operators and qibla; with no overlay open on page 2 it
                        // logs "tab_2".
                        LaunchedEffect(currentPage, showSettings, showHajj, showWudhu, showPjh, showQibla) {
                            val screen = when {
                                showSettings -> "settings"
                                showHajj -> "hajj_umrah"
                                showWudhu -> "wudhu_salat"
                                showPjh -> "pjh_operators"
                                showQibla -> "qibla"
                                else -> "tab_$currentPage"
                            }
                            FirebaseAnalyticsHelper.logScreenView(screen)
                        }

                        // Back is intercepted only while Qibla is open, and it returns to the page
                        // beneath it.
                        BackHandler(enabled = showQibla) { showQibla = false }

                        Box(modifier = Modifier.fillMaxSize()) {
                            // While Settings is open the bar gets -1 as the current tab, so no tab
                            // is highlighted. Tab taps and mini-player taps first close every
                            // overlay; a mini-player tap also records the surah and ayah as a
                            // quran_ayah link and switches to page 4.
                            Scaffold(
                                bottomBar = {
                                    AppBottomNavBar(
                                        currentTab = if (!showSettings) currentPage else -1,
                                        isGuideLocked = onboardingViewModel.isActive && onboardingStep.isGuideStep,
                                        guideRequiredTab = onboardingStep.requiredTabIndex,
                                        onTabSelect = { index ->
                                            showSettings = false
                                            showFeedback = false
                                            showHajj = false
                                            showWudhu = false
                                            showPjh = false
                                            showQibla = false
                                            currentPage = index
                                        },
                                        onMiniPlayerNavigate = { surah, ayah ->
                                            showSettings = false
                                            showFeedback = false
                                            showHajj = false
                                            showWudhu = false
                                            showPjh = false
                                            showQibla = false
                                            deepLinkSurahState.value = surah
                                            deepLinkAyahState.value = ayah
                                            deepLinkState.value = "quran_ayah"
                                            currentPage = 4
                                        }
                                    )
                                },
                                snackbarHost = { SnackbarHost(snackbarHostState) }
                            ) { padding ->
                                Box(modifier = Modifier.padding(padding), contentAlignment = Alignment.TopStart) {
                                    // The order of the branches decides which overlay wins when
                                    // several flags are true: feedback before settings, then the
                                    // guide screens and Qibla, and the tab page only when all are
                                    // false.
                                    when {
                                        showFeedback -> FeedbackSheet(onDismiss = { showFeedback = false })
                                        showSettings -> SettingsSheet(
                                            notifEnabled     = notifEnabled,
                                            darkMode         = darkMode,
                                            onDismiss        = { showSettings = false },
                                            onFeedback       = {
                                                showSettings = false
                                                showFeedback = true
                                            },
                                            onNotifToggle    = { notifEnabled = it },
                                            onDarkModeToggle = { darkMode = it },
                                            onSupport        = {
                                                showSettings = false
                                                showSupport = true
                                            }
                                        )
                                        showWudhu -> WudhuSalatScreen(onBack = { showWudhu = false })
                                        showHajj -> HajjUmrahScreen(onBack = { showHajj = false })
                                        showPjh -> PjhOperatorsScreen(onBackClick = { showPjh = false })
                                        showQibla -> QiblaScreen(userLocation?.latitude, userLocation?.longitude)
                                        else -> when (currentPage) {
                                            // With notifications switched on from Home, on Android
                                            // 13 and later without POST_NOTIFICATIONS the
                                            // permission is requested and its callback enables
                                            // alarms; otherwise alarms are enabled at once. The
                                            // planner action closes every overlay and moves to
                                            // page 3.
                                            0 -> HomeScreen(
                                                userLatitude      = userLocation?.latitude,
                                                userLongitude     = userLocation?.longitude,
                                                notifEnabled      = notifEnabled,
                                                onNotifChanged    = { on ->
                                                    notifEnabled = on
                                                    // The Home switch arms or cancels the alarms as the Settings switch does.
                                                    if (!on) NotificationMasterHelper.disable(this@MainActivity)
                                                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                                                        checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
                                                        notifPermLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                                                    else enablePushNotifications()
                                                },
                                                onOpenSettings    = {
                                                    notifEnabled = it
                                                    showSettings = true
                                                },
                                                onQiblaClick      = { showQibla = true },
                                                onHajjGuideClick  = { showHajj = true },
                                                onWudhuSalatClick = { showWudhu = true },
                                                onPjhOperatorsClick = { showPjh = true },
                                                onPlannerClick    = {
                                                    showSettings = false
                                                    showFeedback = false
                                                    showHajj = false
                                                    showWudhu = false
                                                    showPjh = false
                                                    showQibla = false
                                                    currentPage = 3
                                                },
                                                onSupportClick    = {
                                                    FirebaseAnalyticsHelper.logSupportSheetShown("manual_home")
                                                    showSupport = true
                                                },
                                                onWatchAdsClick   = { rewardedAdLoader.onUserTappedCard(this@MainActivity) },
                                                adsWatched        = adsWatched,
                                                adsRequired       = RewardedAdManager.adsRequired(),
                                                adFreeRemainingMs = adFreeRemainMs,
                                                supportPrice      = formattedPrice,
                                                onboardingVm      = onboardingViewModel
                                            )
                                            // The Halal page shares the activity-scoped view model
                                            // that also holds the user location.
                                            1 -> HalalScreen(viewModel)
                                            // The calendar action mirrors Home's planner action:
                                            // it closes every overlay and moves to page 3.
                                            2 -> PrayerScreen(
                                                latitude        = userLocation?.latitude,
                                                longitude       = userLocation?.longitude,
                                                onQiblaClick    = { showQibla = true },
                                                onCalendarClick = {
                                                    showSettings = false
                                                    showFeedback = false
                                                    showHajj = false
                                                    showWudhu = false
                                                    showPjh = false
                                                    showQibla = false
                                                    currentPage = 3
                                                }
                                            )
                                            // Coordinates stay null until a location has been
                                            // fetched after a grant.
                                            3 -> CalendarSawmScreen(userLocation?.latitude, userLocation?.longitude)
                                            // QuranHadithScreen gets the pending link values and
                                            // reports back through onDeepLinkHandled, which clears
                                            // only the link kind.
                                            4 -> QuranHadithScreen(
                                                onShowSupport        = { showSupport = true },
                                                deepLink             = deepLinkState.value,
                                                deepLinkHadithSource = deepLinkHadithSourceState.value,
                                                deepLinkSurah        = deepLinkSurahState.value,
                                                deepLinkAyah         = deepLinkAyahState.value,
                                                onDeepLinkHandled    = { deepLinkState.value = null }
                                            )
                                            else -> {}
                                        }
                                    }
                                }
                            }

                            // Drawn after the Scaffold in the same Box, so the onboarding overlay
                            // paints above both the bottom bar and the page.
                            OnboardingOverlay(
                                step                = onboardingStep,
                                onAdvance           = { onboardingViewModel.advance() },
                                onSupportClick      = { showSupport = true },
                                prayerPillarBottomY = pillarBottomY
                            )
                        }

                        // The LaunchedEffect inside this branch runs each time the sheet enters
                        // the composition, telling the interstitial manager the sheet is showing.
                        // The purchase callbacks are set just before the flow starts, so they
                        // capture this composition's scope; success and error both close the sheet
                        // and report it dismissed.
                        if (showSupport) {
                            LaunchedEffect(Unit) { adManager.onSupportSheetShown() }
                            SupportSheet(
                                price     = formattedPrice,
                                onSupport = {
                                    FirebaseAnalyticsHelper.logSupportTapped()
                                    billingManager.onPurchaseSuccess = {
                                        showSupport = false
                                        adManager.onSupportSheetDismissed(this@MainActivity)
                                        scope.launch { SupportPromptManager.markSupported(this@MainActivity) }
                                    }
                                    billingManager.onPurchaseError = { message ->
                                        showSupport = false
                                        adManager.onSupportSheetDismissed(this@MainActivity)
                                        scope.launch { snackbarHostState.showSnackbar(message) }
                                    }
                                    billingManager.launchPurchaseFlow(this@MainActivity)
                                },
                                onDismiss = {
                                    showSupport = false
                                    adManager.onSupportSheetDismissed(this@MainActivity)
                                }
                            )
                        }

                        // The share sheet shows while `shareData` is set, either by
                        // collectWidgetIntent through its holder or elsewhere, and dismissing it
                        // sets the value back to null.
                        shareData?.let { data ->
                            ShareBottomSheet(
                                data            = data,
                                onDismiss       = { shareData = null }
                            )
                        }
                    }
                }
            }
        }

        // Runs in lifecycleScope, so it is cancelled if the activity is destroyed, and it waits
        // 300 ms after setContent has been called. The steps run in order: analytics, billing
        // restore, alarm re-arming, widget-link restore and then consent, which leads to ad
        // initialization.
        lifecycleScope.launch {
            delay(300)

            FirebaseAnalyticsHelper.init(this@MainActivity)

            // Connects Play Billing so the price is shown and earlier purchases are restored.
            RestorePurchasesTask(this@MainActivity).run()

            // Alarms are re-armed from cached prayer times only while notifications are enabled;
            // with no cache yet, nothing is scheduled.
            if (NotificationMasterHelper.isEnabled(this@MainActivity)) {
                val cachedTimes = PrayerTimesCache.load(this@MainActivity)
                if (cachedTimes != null) {
                    PrayerNotificationManager.schedulePrayerAlarms(this@MainActivity, cachedTimes)
                }
            }

            // The stored widget link is read on the IO dispatcher; writing the StateFlow value
            // from that thread is allowed, and the collector picks it up.
            withContext(Dispatchers.IO) {
                if (WidgetIntentManager.hasPendingIntent(this@MainActivity)) {
                    widgetIntent.value = WidgetIntentManager.getStoredIntent(this@MainActivity)
                }
            }

            // Runs on the main thread after withContext returns, so consent, and the ads that
            // depend on it, start after every earlier startup step.
            initializeConsent()
        }
    }

    /**
     * The ad loaders and billing are released before super.onDestroy.
     */
    override fun onDestroy() {
        adManager.onDestroy()
        rewardedAdLoader.onDestroy()
        billingManager.disconnect()
        super.onDestroy()
    }

    /**
     * setIntent makes later reads of `intent` see this intent; readLinkExtras then updates the
     * flows, which the running collectors apply to the current UI.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        readLinkExtras(intent)
    }

    override fun onStart() {
        super.onStart()
        // Each onStart counts as a return to the foreground for the interstitial manager, which is
        // paired with onAppBackgrounded in onStop.
        adManager.onAppForegrounded(this)
    }

    /**
     * Besides telling the interstitial manager, onStop saves a widget link that has not been acted
     * on and starts a refresh of every widget in lifecycleScope.
     */
    override fun onStop() {
        super.onStop()
        adManager.onAppBackgrounded()
        // A widget link not yet acted on is kept for the next start.
        widgetIntent.value?.let { WidgetIntentManager.store(this, it) }
        // The widgets show what the app changed (ticks, the journey, the day).
        lifecycleScope.launch { UpdateAllWidgets(this@MainActivity).run() }
    }
}
