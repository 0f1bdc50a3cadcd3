/*
 * Builds the app's home screen: a header, a location row with a notification switch, one card per
 * pillar in fivePillars, and a support section. Coordinates come from the parameters, the location
 * dialog or PrayerTimesCache. One effect reverse-geocodes them, picks a calculation method and Asr
 * school from the country code, fetches prayer times, caches them and reschedules alarms. Two
 * loops run once a minute to refresh the date rollover and the current prayer. While the auth or
 * profile flag is set, that screen replaces the home layout. The sign-out and location dialogs
 * draw over it instead.
 */
package app.rendatec

import android.app.Activity
import android.location.Geocoder
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.rendatec.ui.theme.ThemeMuted
import app.rendatec.ui.theme.ThemeSoft
import coil.compose.AsyncImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Stateless toward its caller except through callbacks; the ad counters, supporter price and
 * notification flag are only displayed or passed on, while all location and prayer-time state is
 * held locally.
 */
@Composable
fun HomeScreen(
    userLatitude: Double? = null,
    userLongitude: Double? = null,
    notifEnabled: Boolean = false,
    onNotifChanged: (Boolean) -> Unit = {},
    onOpenSettings: (autoEnable: Boolean) -> Unit = {},
    onQiblaClick: () -> Unit = {},
    onHajjGuideClick: () -> Unit = {},
    onWudhuSalatClick: () -> Unit = {},
    onPjhOperatorsClick: () -> Unit = {},
    onPlannerClick: () -> Unit = {},
    onSupportClick: () -> Unit = {},
    onWatchAdsClick: () -> Unit = {},
    onAdManagerReady: () -> Unit = {},
    adsWatched: Int = 0,
    adsRequired: Int = 3,
    adFreeRemainingMs: Long = 0L,
    supportPrice: String? = null,
    onboardingVm: OnboardingViewModel? = null
) {
    // Both view models come from viewModel(), so they are scoped to the current
    // ViewModelStoreOwner and outlive recomposition of this function.
    val viewModel: PrayerTrackerViewModel = viewModel()
    val restaurantVm: RestaurantViewModel = viewModel()
    // Remembered so a single repository instance is reused by every fetch this screen starts.
    val prayerTimesRepository = remember { PrayerTimesRepository() }
    val context = LocalContext.current
    val density = LocalDensity.current
    // Keyed on Unit, so the host is told the ad manager can start once per time this screen enters
    // composition.
    LaunchedEffect(Unit) { onAdManagerReady() }
    // The context is not always an Activity, and in that case the review request below is skipped.
    val activity = context as? Activity
    // Keyed on the view model so the callback is assigned once per instance rather than on every
    // recomposition.
    remember(viewModel) {
        viewModel.onAllPrayersCompleted = { if (activity != null) InAppReviewManager.requestReview(activity) }
    }
    val screenWidth = LocalConfiguration.current.screenWidthDp
    val scale = (screenWidth / 360f).coerceIn(0.8f, 1.15f)
    // Keyed on notifEnabled, so a new value from the parent resets the local switch, while local
    // toggles persist until that happens.
    var selectedNotif by remember(notifEnabled) { mutableStateOf(notifEnabled) }
    // Starting from the cached times lets the cards and the tracker show data before any network
    // fetch finishes; with no cache, the current prayer starts as an empty string.
    var prayerTimes by remember { mutableStateOf(PrayerTimesCache.load(context)) }
    var currentPrayer by remember { mutableStateOf(PrayerTimesCache.load(context)?.let { times -> getCurrentAndNextPrayer(times).first } ?: "") }
    val todayLog = viewModel.todayLog
    val isLoggedIn by restaurantVm.isLoggedIn.collectAsState()
    val avatarUrl  by restaurantVm.avatarUrl.collectAsState()
    // Read once and remembered, so a purchase made while this screen stays composed is not
    // reflected until it is recreated.
    val isSupporter = remember { SupportPromptManager.isSupporter(context) }
    val adFreeActive = adFreeRemainingMs > 0L
    var showAuthDialog   by remember { mutableStateOf(false) }
    var showSignOut      by remember { mutableStateOf(false) }
    var showProfileMenu  by remember { mutableStateOf(false) }
    var locationCity by remember { mutableStateOf("") }
    var locationCountry by remember { mutableStateOf("") }
    var locationCountryCode by remember { mutableStateOf("") }
    var locationAdminArea by remember { mutableStateOf("") }
    // Seeded from the parameters only on the first composition; later non-null values arrive
    // through the effect keyed on userLatitude and userLongitude.
    var locationLat by remember { mutableStateOf(userLatitude) }
    var locationLng by remember { mutableStateOf(userLongitude) }
    var showLocationDialog by remember { mutableStateOf(false) }
    val hasCityCountry = locationCity.isNotEmpty() || locationCountry.isNotEmpty()
    // Guards the cloud sync so it runs at most once per composition, even if isLoggedIn flips to
    // false and back to true.
    var hasSynced        by remember { mutableStateOf(false) }
    LaunchedEffect(isLoggedIn) {
        if (isLoggedIn && !hasSynced) {
            hasSynced = true
            viewModel.syncFromCloud()
        }
    }
    // Restarts, cancelling any run in progress, whenever the local coordinates change; when either
    // is null it falls back to the coordinates stored in PrayerTimesCache, and it does nothing if
    // those are missing too.
    LaunchedEffect(locationLat, locationLng) {
        val lat = locationLat ?: PrayerTimesCache.latitude
        val lng = locationLng ?: PrayerTimesCache.longitude
        if (lat == null || lng == null) return@LaunchedEffect
        // These locals stay empty when geocoding fails, so the method and school are chosen for an
        // empty country code and the fetch still runs with a blank city.
        var countryCode = ""
        var city        = ""
        var country     = ""
        var adminArea   = ""
        // Geocoder lookups block, so they run on the IO dispatcher; asking for one result and
        // taking firstOrNull covers both a null and an empty list.
        withContext(Dispatchers.IO) {
            try {
                @Suppress("DEPRECATION")
                val address = Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1)?.firstOrNull()
                if (address != null) {
                    city = address.locality ?: ""
                    country = address.countryName ?: ""
                    countryCode = address.countryCode ?: ""
                    locationCity = city
                    locationCountry = country
                    locationCountryCode = countryCode
                    adminArea = address.adminArea ?: ""
                    locationAdminArea = adminArea
                }
            } catch (e: Exception) {
                // Reverse geocoding is best-effort
            }
        }
        // Both defaults depend only on the two-letter country code that geocoding produced.
        val method = getDefaultMethodForCountry(countryCode)
        val school = getDefaultAsrSchoolForCountry(countryCode)
        // fetchPrayerTimes routes the JAKIM (-1) and KHEU (-2) methods; AlAdhan gets only real ones.
        val fetched = withContext(Dispatchers.IO) {
            fetchPrayerTimes(method, city, adminArea,
                prayerTimesRepository, lat, lng, school)
        }
        // A null result keeps the times already on screen and leaves the cache and the alarms
        // untouched.
        if (fetched != null) { prayerTimes = fetched
            currentPrayer = getCurrentAndNextPrayer(fetched).first
            // The cache is saved with the coordinates that were actually used, which may be the
            // cached fallback ones.
            PrayerTimesCache.save(context, lat, lng, fetched)
            // Alarms are rescheduled only when the master notification setting is on, so turning
            // off notifications is not undone by a refetch.
            if (NotificationMasterHelper.isEnabled(context)) PrayerNotificationManager.schedulePrayerAlarms(context, fetched)
        }
    }
    // Copies new non-null parameters into local state, which restarts the fetch effect; null
    // parameters are ignored, so a location picked in the dialog is not wiped out.
    LaunchedEffect(userLatitude, userLongitude) {
        if (userLatitude != null && userLongitude != null) {
            locationLat = userLatitude; locationLng = userLongitude
        }
    }
                    // Checks once a minute whether the day has changed; the loop stops when the
                    // screen leaves composition.
                    LaunchedEffect(Unit) { while (true) { viewModel.checkDateRollover(); delay(60_000L) } }
    // Keyed on prayerTimes so fresh times take effect at once, and it recomputes the current
    // prayer each minute so the highlight moves as prayer times pass.
    LaunchedEffect(prayerTimes) { while (true) { val times = prayerTimes; if (times != null) currentPrayer = getCurrentAndNextPrayer(times).first; delay(60_000L) } }
    // The early return replaces the whole layout with the auth screen; the effects above were
    // already registered, so syncing and fetching continue underneath.
    if (showAuthDialog) {
                        // A successful sign-in also reloads favourites, because they depend on the
                        // account.
                        AuthScreen(onBack = { showAuthDialog = false }, onAuthSuccess = { showAuthDialog = false; restaurantVm.loadFavourites() })
        return
    }
    if (showProfileMenu) {
                        // The profile screen hands back the new avatar URL, which may be null, and
                        // the header picks it up through avatarUrl.
                        ProfileScreen(onBack = { newUrl: String? -> showProfileMenu = false; restaurantVm.updateAvatarUrl(newUrl) })
        return
    }
    // Unlike the auth and profile screens, this dialog draws over the home layout instead of
    // replacing it.
    if (showSignOut) {
                            AlertDialog(onDismissRequest = { showSignOut = false },
            confirmButton = { Button(onClick = { restaurantVm.signOut(); showSignOut = false }, colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)) { Text("Sign Out") } },
            dismissButton = { TextButton(onClick = { showSignOut = false }) { Text("Cancel") } },
            title = { Text("Sign Out") },
            text = { Text("Are you sure you want to sign out?") })
    }
    // Always composed and shown according to showLocationDialog; a chosen position updates the
    // local coordinates, which triggers a new geocode and fetch.
    HomeScreenLocationDialog(
        showLocationDialog,
        hasCityCountry,
        { showLocationDialog = false },
        { lat, lng -> locationLat = lat; locationLng = lng }
    )
    Column(Modifier.fillMaxSize().background(LocalAppColors.current.pageBg).padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Tapping the avatar opens the profile when signed in and the auth screen otherwise;
        // settings receives the current switch state as its auto-enable flag.
        RendaTecHeader(isLoggedIn, avatarUrl, { if (isLoggedIn) showProfileMenu = true else showAuthDialog = true }, { onOpenSettings(selectedNotif) })
        Row(Modifier.fillMaxWidth().height(27.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            if (hasCityCountry) {
                Row(Modifier.clickable { showLocationDialog = true }.padding(end = 4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                    // A flag is built only from a two-letter code; anything else, including an
                    // empty code, shows the location icon.
                    val flag = if (locationCountryCode.length == 2) countryCodeToFlag(locationCountryCode) else null
                    if (flag != null) Text(flag, fontSize = 14.sp)
                    else Icon(Icons.Default.LocationOn, null, modifier = Modifier.size(14.dp), tint = BrandBrightAqua)
                    // Joins whichever parts exist: city "Ipoh" with an empty country gives "Ipoh",
                    // and with country "Malaysia" gives "Ipoh, Malaysia".
                    val displayLocation = buildString {
                        if (locationCity.isNotEmpty()) append(locationCity)
                        if (locationCity.isNotEmpty() && locationCountry.isNotEmpty()) append(", ")
                        if (locationCountry.isNotEmpty()) append(locationCountry)
                    }
                    Text(displayLocation, color = BrandDeepTeal, fontSize = 12.sp, fontWeight = FontWeight.Medium, maxLines = 1)
                    Icon(Icons.Default.KeyboardArrowDown, null, modifier = Modifier.size(14.dp), tint = BrandDeepTeal)
                }
            } else {
                // Shown when geocoding has produced neither a city nor a country, for example
                // before any location is known.
                Text(stringResource(R.string.home_add_location), color = BrandBrightAqua, fontSize = 12.sp, fontWeight = FontWeight.Medium, modifier = Modifier.clickable { showLocationDialog = true })
            }
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.home_notification), color = if (selectedNotif) BrandDeepTeal else ThemeMuted, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                // Turning the switch on also opens settings with autoEnable set to true; turning
                // it off only reports the change to the parent.
                Switch(checked = selectedNotif, onCheckedChange = { selectedNotif = it; onNotifChanged(it); if (it) onOpenSettings(true) }, modifier = Modifier.scale(0.65f),
                    colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = BrandBrightAqua, uncheckedThumbColor = Color.White, uncheckedTrackColor = Color(0xFFCCCCCC), uncheckedBorderColor = Color(0xFFCCCCCC)))
            }
        }
        Spacer(Modifier.height(4.dp))
        Text(stringResource(R.string.home_pillars_title), textAlign = TextAlign.Center, style = TextStyle(color = BrandDeepTeal, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = (-0.5).sp), modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(6.dp))
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
            // Each card gets weight 1f, so the five cards split the height left after the header
            // and title evenly.
            fivePillars.forEach { pillar ->
                val cardModifier = if (pillar.number == 2 && onboardingVm != null) {
                    Modifier.weight(1f).onGloballyPositioned { coords ->
                        with(density) {
                            onboardingVm.reportPrayerPillarBottom((coords.positionInRoot().y + coords.size.height).toDp())
                        }
                    }
                } else {
                    Modifier.weight(1f)
                }
                HomeScreenPillarCard(
                    pillar = pillar, modifier = cardModifier,
                    rightContent = {
                        when (pillar.number) {
                            // The Shahada and Zakat cards have no action pills.
                            1 -> {}
                            2 -> {
                                GoldActionPill(
                                    line1 = stringResource(R.string.home_pill_find_qibla_line1),
                                    line2 = stringResource(R.string.home_pill_find_qibla_line2),
                                    onClick = onQiblaClick,
                                    horizontalPadding = 16.dp
                                )
                                GoldActionPill(
                                    line1 = stringResource(R.string.home_pill_wudhu_salat_guide_line1),
                                    line2 = stringResource(R.string.home_pill_wudhu_salat_guide_line2),
                                    onClick = onWudhuSalatClick
                                )
                            }
                            3 -> {}
                            4 -> {
                                GoldActionPill(
                                    line1 = stringResource(R.string.home_pill_plan_sawm_line1),
                                    line2 = stringResource(R.string.home_pill_plan_sawm_line2),
                                    onClick = onPlannerClick,
                                    horizontalPadding = 16.dp
                                )
                            }
                            5 -> {
                                GoldActionPill(
                                    line1 = stringResource(R.string.home_pill_book_umrah_hajj_line1),
                                    line2 = stringResource(R.string.home_pill_book_umrah_hajj_line2),
                                    onClick = onPjhOperatorsClick,
                                    horizontalPadding = 16.dp
                                )
                                GoldActionPill(
                                    line1 = stringResource(R.string.home_pill_umrah_hajj_guide_line1),
                                    line2 = stringResource(R.string.home_pill_umrah_hajj_guide_line2),
                                    onClick = onHajjGuideClick
                                )
                            }
                        }
                    },
                    bottomContent = {
                        val times = prayerTimes
                        val meaning = when (pillar.number) { 1 -> stringResource(R.string.home_pillar_shahada_meaning); 3 -> stringResource(R.string.home_pillar_zakat_meaning); 4 -> stringResource(R.string.home_pillar_sawm_meaning); 5 -> stringResource(R.string.home_pillar_hajj_meaning); else -> "" }
                        when {
                            // The tracker needs loaded times; pillar 2 sets neither fullArabic nor
                            // fullTranslation in fivePillars, so without times its card shows no
                            // bottom content.
                            pillar.number == 2 && times != null -> HomeScreenPrayerTracker(times.fajr, times.dhuhr, times.asr, times.maghrib, times.isha, todayLog.prayers, currentPrayer, isPrayerUnlocked = { p -> viewModel.isPrayerUnlocked(p, times) }, onTogglePrayer = { p -> viewModel.togglePrayer(p, times) })
                            // Only the Shahada entry sets fullArabic, so it alone shows the Arabic
                            // line above its localized meaning.
                            pillar.fullArabic != null -> Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                                Text(pillar.fullArabic, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Normal, fontFamily = FontFamily.Serif, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth(), style = noFontPadding)
                                Text(meaning, color = Color.White.copy(alpha = 0.8f), fontSize = 10.sp, fontWeight = FontWeight.Normal, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth(), style = noFontPadding)
                            }
                            // The branch is chosen by fullTranslation being non-null, but the text
                            // shown is the localized meaning from string resources, not
                            // fullTranslation itself.
                            pillar.fullTranslation != null -> Text(meaning, color = Color.White.copy(alpha = 0.85f), fontSize = 11.sp, fontWeight = FontWeight.Normal, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp), lineHeight = 15.sp, maxLines = 2)
                        }
                    }
                )
            }
            // Placed inside the weighted column, so it takes only its own height after the cards.
            HomeScreenSupportSection(isSupporter, adsWatched, adsRequired, adFreeActive, adFreeRemainingMs, onSupportClick, onWatchAdsClick, supportPrice)
        }
    }
}
/**
 * The numbers 1 to 5 are what the when branches above match on, so changing a number moves its
 * pills and bottom content to a different card.
 */
val fivePillars = listOf(
    Pillar(1, "شهادة",       "Shahada", "Declaration of Faith",       fullArabic = "لَا إِلَٰهَ إِلَّا ٱللَّٰهُ مُحَمَّدٌ رَسُولُ ٱللَّٰهِ", fullTranslation = "There is no god but Allah, and Muhammad is the Messenger of Allah"),
    Pillar(2, "صلاة",        "Salah",   "Prayer"),
    Pillar(3, "زكاة",         "Zakat",   "Alms",  fullTranslation = "Giving a percentage of one's wealth to those in need"),
    Pillar(4, "صوم",       "Sawm",   "Fasting",    fullTranslation = "Fasting during the month of Ramadan"),
    Pillar(5, "حج",       "Hajj",    "Pilgrimage", fullTranslation = "A pilgrimage to Makkah at least once for those who are able"),
)
