/*
 * Hub screen for the Quran and Hadith sections. QuranHadithScreen keeps one boolean flag per
 * sub-screen and checks them on each recomposition in a fixed order: auth, profile, journey,
 * browse, Bukhari, Muslim. It draws the first flag that is set and returns early; when none is set
 * it draws the hub. Hub cards and the header set these flags, each sub-screen's Back callback
 * clears its own, and a deep link clears them all before setting one. Effects keyed on first
 * composition, login state, the deep link and the journey flag load the surah list and reload
 * journey progress, so the hub's entry card reflects changes made in sub-screens.
 */
package app.rendatec

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Tile for a Quran hub action. The header row uses SpaceBetween, so the icon sits at the start and
 * the optional badge at the end. The outer column fills the height the caller gives it, which lets
 * two tiles in an IntrinsicSize.Max row match the taller one.
 */
@Composable
private fun HubFeatureCard(
    title: String,
    subtitle: String,
    icon: String,
    bgColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    comingSoon: Boolean = false,
) {
    Card(
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = bgColor),
        elevation = CardDefaults.cardElevation(2.dp),
        modifier = modifier.clickable { onClick() },
    ) {
        Column(
            modifier = Modifier.padding(12.dp).fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Column {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(icon, fontSize = 20.sp)
                    // The badge is drawn only for comingSoon tiles; without it the icon is the
                    // row's only child.
                    if (comingSoon) {
                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = BrandDeepTeal.copy(alpha = 0.12f),
                            content = BrowseSoonBadge,
                        )
                    }
                }
                Spacer(Modifier.height(6.dp))
                Text(title, fontSize = 13.sp, fontWeight = FontWeight.Bold, color = BrandDeepTeal)
                Text(subtitle, fontSize = 10.sp, color = BrandDeepTeal.copy(0.6f), lineHeight = 14.sp)
            }
        }
    }
}

/**
 * Hadith collection tile. It holds two blocks in a SpaceBetween column that fills the height:
 * icon, title and books pinned to the top, and provenance pinned to the bottom. In a row of
 * equal-height tiles the provenance lines therefore align even when the books text wraps to a
 * different number of lines.
 */
@Composable
private fun HubHadithCard(
    title: String,
    books: String,
    provenance: String,
    icon: String,
    bgColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Card(
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = bgColor),
        elevation = CardDefaults.cardElevation(2.dp),
        modifier = modifier.clickable { onClick() },
    ) {
        Column(
            modifier = Modifier.padding(12.dp).fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Column {
                Text(icon, fontSize = 20.sp)
                Spacer(Modifier.height(6.dp))
                Text(title, fontSize = 13.sp, fontWeight = FontWeight.Bold, color = BrandDeepTeal)
                Text(books, fontSize = 10.sp, color = BrandDeepTeal.copy(0.6f), lineHeight = 14.sp)
            }
            // Bottom block. SpaceBetween pushes it down whenever the tile is taller than its
            // content.
            Column {
                Spacer(Modifier.height(6.dp))
                HorizontalDivider(color = BrandDeepTeal.copy(alpha = 0.12f), thickness = 0.5.dp)
                Spacer(Modifier.height(5.dp))
                Text(
                    provenance,
                    fontSize = 8.sp,
                    color = BrandDeepTeal.copy(alpha = 0.5f),
                    lineHeight = 12.sp,
                )
            }
        }
    }
}

@Composable
internal fun HubSectionLabel(text: String) {
    Text(text, fontSize = 20.sp, fontWeight = FontWeight.Bold, color = BrandDeepTeal)
}

@Composable
internal fun QuranFeaturesCard() {
    // Counts only options that have an asset path; options with a null path are left out. For
    // example, six options with one null path give 5. With no keys, remember computes this once
    // for the life of this composition.
    val translationCount = remember { TRANSLATION_OPTIONS.count { it.assetPath != null } }
    val fs = 11.sp
    val descColor = BrandDeepTeal.copy(alpha = 0.60f)
    val dividerColor = BrandDeepTeal.copy(alpha = 0.10f)

    Card(
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = QuranAquaRowBg),
        elevation = CardDefaults.cardElevation(0.dp),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // The fixed 82.dp label width keeps the three labels the same width, so each
                // description starts at the same x position.
                Text(stringResource(R.string.quran_features_tajweed), color = BrandDeepTeal, fontSize = fs, fontWeight = FontWeight.Bold, modifier = Modifier.width(82.dp))
                Text(stringResource(R.string.quran_features_tajweed_desc), color = descColor, fontSize = fs)
            }
            Spacer(Modifier.height(5.dp))
            HorizontalDivider(color = dividerColor, thickness = 0.5.dp)
            Spacer(Modifier.height(5.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.quran_features_translation), color = BrandDeepTeal, fontSize = fs, fontWeight = FontWeight.Bold, modifier = Modifier.width(82.dp))
                // The count is passed as the format argument of the string resource, not
                // concatenated.
                Text(stringResource(R.string.quran_features_translation_count, translationCount), color = descColor, fontSize = fs)
            }
            Spacer(Modifier.height(5.dp))
            // These language and source lines are literals and are not read from
            // TRANSLATION_OPTIONS. A change there updates the count above but not these lines.
            listOf(
                "English" to "Default",
                "Malay" to "Abdullah Muhammad Basmeih (JAKIM)",
                "Indonesian" to "Kemenag — Ministry of Religious Affairs",
                "Bengali" to "Muhiuddin Khan",
                "Urdu" to "Sayyid Abul Ala Maududi",
            ).forEach { (label, source) ->
                Text("$label  ·  $source", color = BrandDeepTeal.copy(alpha = 0.55f), fontSize = 10.sp, lineHeight = 16.sp, modifier = Modifier.fillMaxWidth())
            }
            Spacer(Modifier.height(5.dp))
            HorizontalDivider(color = dividerColor, thickness = 0.5.dp)
            Spacer(Modifier.height(5.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.quran_features_audio), color = BrandDeepTeal, fontSize = fs, fontWeight = FontWeight.Bold, modifier = Modifier.width(82.dp))
                // The reciter count comes from the size of RECITERS, read on each recomposition.
                Text(stringResource(R.string.quran_features_audio_count, RECITERS.size), color = descColor, fontSize = fs)
            }
            Spacer(Modifier.height(4.dp))
            Text(stringResource(R.string.quran_features_audio_desc), color = BrandDeepTeal.copy(alpha = 0.70f), fontSize = 10.sp, lineHeight = 14.sp, fontWeight = FontWeight.Medium, modifier = Modifier.fillMaxWidth())
        }
    }
}

/**
 * deepLink selects a sub-screen. deepLinkHadithSource, deepLinkSurah and deepLinkAyah refine that
 * choice, and onDeepLinkHandled runs only after a recognised link has been applied.
 */
@Composable
fun QuranHadithScreen(
    onShowSupport: () -> Unit = {},
    deepLink: String? = null,
    deepLinkHadithSource: String? = null,
    deepLinkSurah: Int? = null,
    deepLinkAyah: Int? = null,
    onDeepLinkHandled: () -> Unit = {},
) {
    // Only one sub-screen is drawn at a time. If several flags are true, the order of the
    // if-return checks below decides which one shows.
    var showBrowse           by remember { mutableStateOf(false) }
    var showJourney          by remember { mutableStateOf(false) }
    var showBukhari          by remember { mutableStateOf(false) }
    var showMuslim           by remember { mutableStateOf(false) }
    var showAuthScreen       by remember { mutableStateOf(false) }
    var showProfileScreen    by remember { mutableStateOf(false) }
    var showSupportDialog    by remember { mutableStateOf(false) }
    // The surah and ayah a quran_ayah link names, until the reader has opened them.
    var readerLink           by remember { mutableStateOf<Pair<Int, Int?>?>(null) }

    // Empty until the load effect completes, so a sub-screen opened before then receives an empty
    // list.
    var surahList by remember { mutableStateOf<List<SurahInfo>>(emptyList()) }
    // Default state until QuranJourneyManager.load returns from IO.
    var journey   by remember { mutableStateOf(QuranJourneyState()) }

    val context = LocalContext.current
    val mainViewModel: RestaurantViewModel = viewModel()
    val isLoggedIn by mainViewModel.isLoggedIn.collectAsState()
    val avatarUrl  by mainViewModel.avatarUrl.collectAsState()

    // ── Analytics: log screen name on hub open ────────────────────────
    LaunchedEffect(showBrowse, showJourney, showBukhari, showMuslim, showAuthScreen, showProfileScreen) {
        if (!showBrowse && !showJourney && !showBukhari && !showMuslim &&
            !showAuthScreen && !showProfileScreen
        ) {
            FirebaseAnalyticsHelper.logScreenView("Quran Hadith")
        }
    }

    LaunchedEffect(Unit) {
        // The visit is recorded before the check, so the current visit counts toward
        // shouldShowForQuran. markPrompted runs before onShowSupport, so the prompt is recorded
        // even if the caller's callback does nothing.
        SupportPromptManager.recordQuranVisit(context)
        if (SupportPromptManager.shouldShowForQuran(context)) {
            SupportPromptManager.markPrompted(context)
            onShowSupport()
        }
    }

    LaunchedEffect(Unit) {
        // The surah list is set before journey progress is loaded, so the list can appear while
        // the journey still shows its default state.
        val data = loadQuranAsset(context)
        surahList = data.surahs
        journey   = withContext(Dispatchers.IO) { QuranJourneyManager.load(context) }
    }

    // A widget or notification link (WidgetIntentCollector) or the mini player opens the screen it
    // names, once. The other sub-screens are closed first, so a screen opened before does not win.
    LaunchedEffect(deepLink) {
        if (deepLink == null) return@LaunchedEffect
        // All six flags are cleared, including auth and profile, so the link's target is the first
        // set flag checked below.
        showBrowse = false; showJourney = false; showBukhari = false; showMuslim = false
        showAuthScreen = false; showProfileScreen = false
        // Examples: "hadith" with source "muslim" sets showMuslim, while any other source, null
        // included, sets showBukhari. "quran_ayah" with surah 2 and ayah null gives readerLink 2
        // to null. With surah null, readerLink is null and the browse screen opens with no target.
        when (deepLink) {
            "quran_journey_start", "quran_journey_continue" -> showJourney = true
            "quran_ayah" -> { showBrowse = true; readerLink = deepLinkSurah?.let { it to deepLinkAyah } }
            "hadith" -> if (deepLinkHadithSource == "muslim") showMuslim = true else showBukhari = true
            else -> return@LaunchedEffect
        }
        onDeepLinkHandled()
    }

    // Signing in (or opening the hub with a session) merges the cloud progress into the local
    // journey, then the entry card shows the merged state.
    LaunchedEffect(isLoggedIn) {
        // When logged out nothing runs, and the journey keeps its local state.
        if (isLoggedIn) {
            // The merge runs before the reload, so the reload reads the merged progress.
            QuranSyncManager.pullAndMerge(context)
            journey = withContext(Dispatchers.IO) { QuranJourneyManager.load(context) }
        }
    }

    LaunchedEffect(showJourney) {
        // This also runs on first composition, since showJourney starts false, so the journey is
        // loaded here and in the effect above. On return from the journey screen it picks up the
        // progress made there.
        if (!showJourney) {
            journey = withContext(Dispatchers.IO) { QuranJourneyManager.load(context) }
        }
    }

    if (showAuthScreen) {
        // After a successful sign-in, isLoggedIn changes, which starts the merge effect above.
        AuthScreen(
            onBack     = { showAuthScreen = false },
            onAuthSuccess = {
                showAuthScreen = false
                mainViewModel.loadFavourites()
            },
        )
        // The return skips everything below, including the hub and the Tafsir dialog, while auth
        // is shown.
        return
    }

    // Back leaves this screen. It also pushes the avatar URL into the shared view model so the
    // header avatar updates.
    if (showProfileScreen) {
        ProfileScreen(
            onBack = { newUrl ->
                showProfileScreen = false
                // null: left without choosing a new avatar.
                newUrl?.let { mainViewModel.updateAvatarUrl(it) }
            },
        )
        return
    }

    // ── Sub-screens ───────────────────────────────────────────────────────
    if (showJourney) {
        // Until the asset load completes, allSurahs is the empty list.
        QuranJourneyScreen(allSurahs = surahList, onBack = { showJourney = false })
        return
    }
    if (showBrowse) {
        // onOpened clears readerLink once the reader has used it, so leaving and reopening browse
        // from the hub does not jump to the linked ayah again.
        QuranBrowseScreen(surahList = surahList, onBack = { showBrowse = false }, openAt = readerLink, onOpened = { readerLink = null })
        return
    }
    if (showBukhari) {
        HadithBukhariScreen(onBack = { showBukhari = false })
        return
    }
    if (showMuslim) {
        HadithMuslimScreen(onBack = { showMuslim = false })
        return
    }

    // ── Coming-soon dialog (Tafsir card) ──────────────────────────────────
    if (showSupportDialog) {
        // No return follows, so the dialog is drawn over the hub. Both dismissing and the button
        // only clear the flag.
        AlertDialog(
            onDismissRequest = { showSupportDialog = false },
            confirmButton = {
                Button(
                    onClick = { showSupportDialog = false },
                    colors = ButtonDefaults.buttonColors(containerColor = BrandDeepTeal),
                    content = TafsirSoonButtonText,
                )
            },
            title = TafsirSoonTitle,
            text = TafsirSoonBody,
            shape = RoundedCornerShape(16.dp),
        )
    }

    // ── Hub ───────────────────────────────────────────────────────────────
    val appColors = LocalAppColors.current
    // In dark theme the gradient starts from the theme's page background; in light theme all three
    // stops are fixed colours.
    val bgGradient = if (appColors.isDark) {
        Brush.verticalGradient(listOf(appColors.pageBg, Color(0xFF0F2820), Color(0xFF152B24)))
    } else {
        Brush.verticalGradient(listOf(Color(0xFFFFFFFF), Color(0xFFF4F7F6), Color(0xFFE8F6F3)))
    }
    // navigationBarsPadding comes before the explicit padding, so the 8.dp bottom padding is added
    // on top of the inset.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(bgGradient)
            .navigationBarsPadding()
            .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        // ── Sticky header — always visible ───────────────────────────────
        RendaTecHeader(
            isLoggedIn = isLoggedIn,
            avatarUrl = avatarUrl,
            onProfileClick = { if (isLoggedIn) showProfileScreen = true else showAuthScreen = true },
            onSettingsClick = LocalOnSettingsClick.current,
        )

        Spacer(Modifier.height(2.dp))

        // ── Scrollable body ───────────────────────────────────────────────
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(top = 2.dp, bottom = 8.dp),
        ) {
            item {
                HubSectionLabel("Quran")
                Spacer(Modifier.height(8.dp))
            }

            item {
                QuranFeaturesCard()
                Spacer(Modifier.height(8.dp))
            }

            item {
                JourneyEntryCard(journey, onClick = { showJourney = true })
                Spacer(Modifier.height(8.dp))
            }

            item {
                // IntrinsicSize.Max sets the row to the taller tile's height, and fillMaxHeight on
                // each tile stretches the shorter one to match.
                Row(
                    modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Max),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    HubFeatureCard(
                        title    = stringResource(R.string.quran_hub_browse_title),
                        subtitle = stringResource(R.string.quran_hub_browse_subtitle),
                        icon     = "📖",
                        bgColor  = QuranAquaRowBg,
                        onClick  = { showBrowse = true },
                        modifier = Modifier.weight(1f).fillMaxHeight(),
                    )
                    // Tafsir has no sub-screen. Its click only opens the coming-soon dialog.
                    HubFeatureCard(
                        title    = stringResource(R.string.quran_hub_tafsir_title),
                        subtitle = stringResource(R.string.quran_hub_tafsir_subtitle),
                        icon     = "📜",
                        bgColor  = Color(0xFFDAF5F0),
                        comingSoon = true,
                        onClick  = { showSupportDialog = true },
                        modifier = Modifier.weight(1f).fillMaxHeight(),
                    )
                }
                Spacer(Modifier.height(16.dp))
            }

            item {
                HubSectionLabel("Hadith")
                Spacer(Modifier.height(8.dp))
            }

            item {
                // The counts are literals formatted with the device locale's grouping separator,
                // for example 7563 becomes "7,563" in an English locale and "7.563" in a German
                // one.
                val bukhCount = String.format(Locale.getDefault(), "%,d", 7563)
                val musCount  = String.format(Locale.getDefault(), "%,d", 7500)
                Row(
                    modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Max),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The books text is built from the resource with the literal 97 and the
                    // formatted count as its arguments.
                    HubHadithCard(
                        title      = "Bukhari",
                        books      = stringResource(R.string.quran_hub_bukhari_books, 97, bukhCount),
                        provenance = stringResource(R.string.quran_hub_bukhari_provenance),
                        icon       = "📚",
                        bgColor    = QuranAquaRowBg,
                        onClick    = { showBukhari = true },
                        modifier   = Modifier.weight(1f).fillMaxHeight(),
                    )
                    // Same layout as the Bukhari tile, with 57 and the formatted 7500 as arguments
                    // and the alternate row colour.
                    HubHadithCard(
                        title      = "Muslim",
                        books      = stringResource(R.string.quran_hub_muslim_books, 57, musCount),
                        provenance = stringResource(R.string.quran_hub_muslim_provenance),
                        icon       = "📚",
                        bgColor    = Color(0xFFDAF5F0),
                        onClick    = { showMuslim = true },
                        modifier   = Modifier.weight(1f).fillMaxHeight(),
                    )
                }
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}
