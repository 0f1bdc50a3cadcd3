/*
 * Runs the reading journey. Before a journey starts it shows a start button; after that, a
 * progress card above the surah list, and inside a chosen surah the reading controls plus one
 * journey ayah item per verse. Progress is a QuranJourneyState loaded from QuranJourneyManager
 * into one remembered holder, which the surah and ayah builders also receive, so a new state
 * written there redraws the progress card, juz map and surah rows. Audio goes through one
 * MediaPlayer remembered by the screen, and stopAudio is called on it before a surah is left.
 * While history is open, KhatamHistoryScreen takes the place of the whole screen.
 */
package app.rendatec

import android.media.MediaPlayer
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.map

/**
 * The reading journey: start it, read surah by surah marking each ayah, khatam at 6,236 ayahs.
 * Audio here plays through a MediaPlayer owned by the screen (released when it leaves).
 */
@Composable
fun QuranJourneyScreen(allSurahs: List<SurahInfo>, onBack: () -> Unit) {
    val context = LocalContext.current
    val activity = remember(context) { context.findHostActivity() }
    // Tied to this composition and handed to the ayah builder, so coroutines launched in it are
    // cancelled when the screen leaves.
    val coroutineScope = rememberCoroutineScope()
    // Remembered without keys, so the surah-list and ayah builders share a single player for the
    // screen's lifetime.
    val mediaPlayer = remember { MediaPlayer() }
    // Keyed on a player that never changes, so the release runs once, when the screen leaves
    // composition; the player must not be used after that.
    DisposableEffect(mediaPlayer) { MediaPlayerReleaser(mediaPlayer) }
    // Maps the auth session status to a logged-in Boolean. remember keeps one mapped flow, since a
    // new flow each recomposition would restart the collection.
    val isLoggedIn = remember {
        RendaTecApp.supabaseClient.auth.sessionStatus.map { it is SessionStatus.Authenticated }
    }.collectAsState(initial = false)

    // Read from storage once per composition; later changes arrive as new states written to this
    // holder, such as the one startJourney returns below.
    val journey = remember { mutableStateOf(QuranJourneyManager.load(context)) }
    val selectedSurah = remember { mutableStateOf<SurahInfo?>(null) }
    val selectedTranslation = remember { mutableStateOf(TRANSLATION_OPTIONS.first { it.code == "en" }) }
    val loadedTranslations = remember { mutableStateOf<Map<Int, List<String>>>(emptyMap()) }
    // The playing ayah number and the playing flag are kept apart; stopAudio receives both along
    // with the player.
    val playingAyahNum = remember { mutableStateOf<Int?>(null) }
    val isPlaying = remember { mutableStateOf(false) }
    val tajweedEnabled = remember { mutableStateOf(false) }
    val selectedReciter = remember { mutableStateOf(RECITERS.first()) }
    // Starts off on every visit and, unlike the browse screen, is not seeded from
    // QuranAudioController.
    val continuousPlay = remember { mutableStateOf(false) }
    // Kept as a holder because QuranJourneyItemContent receives it as well as the ayahList
    // snapshot taken below.
    val ayahs = remember { mutableStateOf<List<AyahData>>(emptyList()) }
    val sessionPlayCount = remember { mutableStateOf(0) }
    // This function only clears it; QuranJourneyItemContent receives the holder.
    val showKhatamDialog = remember { mutableStateOf(false) }
    val sessionMarkCount = remember { mutableStateOf(0) }
    val shareData = remember { mutableStateOf<ShareData?>(null) }
    var translationLoading by remember { mutableStateOf(false) }
    var showHistory by remember { mutableStateOf(false) }

    val currentSurah = selectedSurah.value
    // Same reset-then-load order as the browse screen, so a slow load never shows another surah's
    // ayahs; opens are tagged "journey".
    LaunchedEffect(currentSurah) {
        ayahs.value = emptyList()
        val s = currentSurah ?: return@LaunchedEffect
        ayahs.value = loadQuranAsset(context).ayahsBySurah[s.number].orEmpty()
        FirebaseAnalyticsHelper.logQuranSurahOpened(s.number, s.englishName, "journey")
    }
    LaunchedEffect(selectedTranslation.value) {
        translationLoading = true
        loadedTranslations.value = TranslationManager.load(context, selectedTranslation.value)
        translationLoading = false
    }
    // Shared by the system back handler and the toolbar arrow so both follow one order: history
    // first, then the open surah (after stopAudio), then onBack.
    val goBack: () -> Unit = {
        when {
            showHistory -> showHistory = false
            selectedSurah.value != null -> {
                stopAudio(mediaPlayer, isPlaying, playingAyahNum)
                selectedSurah.value = null
            }
            else -> onBack()
        }
    }
    BackHandler { goBack() }

    if (showHistory) {
        KhatamHistoryScreen(history = journey.value.khatamHistory, onBack = { showHistory = false })
        // Returning from the composable skips the share sheet, the dialog and the page. The state
        // remembered above survives, because those calls come before the return.
        return
    }

    shareData.value?.let { ShareBottomSheet(data = it, onDismiss = { shareData.value = null }) }

    if (showKhatamDialog.value) {
        // The body fills its resource with ordinal(khatamCount), read from the current journey
        // state when the dialog composes.
        AlertDialog(
            onDismissRequest = { showKhatamDialog.value = false },
            confirmButton = {
                Button(
                    onClick = { showKhatamDialog.value = false },
                    colors = ButtonDefaults.buttonColors(containerColor = BrandDeepTeal),
                ) { Text(text = stringResource(R.string.quran_journey_khatam_continue)) }
            },
            title = { Text(text = stringResource(R.string.quran_journey_khatam_title), fontWeight = FontWeight.Bold) },
            text = { Text(stringResource(R.string.quran_journey_khatam_body, ordinal(journey.value.khatamCount))) },
        )
    }

    Column(Modifier.fillMaxSize().background(LocalAppColors.current.pageBg)) {
        Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = goBack) {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = stringResource(R.string.quran_journey_back_desc),
                    tint = BrandDeepTeal,
                )
            }
            Text(
                currentSurah?.let { stringResource(R.string.quran_journey_surah_header, it.number, it.englishName) }
                    ?: stringResource(R.string.quran_journey_screen_title),
                color = BrandDeepTeal, fontSize = 18.sp, fontWeight = FontWeight.Bold,
            )
        }

        // The button writes startJourney's result into the holder, and this check reads started
        // from that state on the next composition.
        if (!journey.value.started) {
            Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(stringResource(R.string.journey_card_start_subtitle), color = LocalAppColors.current.subtleText)
                Spacer(Modifier.height(16.dp))
                Button(
                    onClick = {
                        journey.value = QuranJourneyManager.startJourney(context)
                        FirebaseAnalyticsHelper.logQuranJourneyStarted()
                        FirebaseAnalyticsHelper.refreshJourneyUserProperty(true)
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = BrandDeepTeal),
                ) { Text(text = "Begin Reading Journey", fontSize = 15.sp, fontWeight = FontWeight.Bold) }
            }
            return@Column
        }

        if (currentSurah == null) {
            // Keyed only on allSurahs. The holders it receives are the same objects across
            // recompositions, so keeping the builder does not freeze the values inside them.
            val surahContent = remember(allSurahs) {
                JourneySurahItemContent(allSurahs, mediaPlayer, journey, isPlaying, playingAyahNum, selectedSurah)
            }
            LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                item {
                    // daysLeft is recomputed each time this item composes; JourneyEntryCard
                    // instead remembers it per journey state.
                    JourneyProgressCard(
                        journey = journey.value,
                        daysLeft = QuranJourneyManager.estimateDaysToFinish(context, journey.value),
                        onContinue = { selectedSurah.value = allSurahs.find { it.number == journey.value.lastSurahNumber } },
                        onHistory = { showHistory = true },
                    )
                }
                item { Spacer(Modifier.height(12.dp)) }
                item {
                    Text(
                        text = stringResource(R.string.quran_journey_surahs_section),
                        modifier = Modifier.padding(bottom = 6.dp),
                        color = BrandDeepTeal,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // Indexes line up with allSurahs because the progress card, spacer and header are
                // separate items placed before them.
                items(allSurahs.size) { i -> surahContent(this, i) }
            }
            return@Column
        }

        // Arguments are positional and follow the parameter order of QuranReadingControls; passing
        // continuousPlay shows the autoplay switch.
        QuranReadingControls(selectedTranslation, translationLoading, tajweedEnabled, selectedReciter, continuousPlay)
        // One read of the list serves both the item count and the items, so a list loaded in between
        // can't give the LazyColumn more rows than the items it was handed.
        val ayahList = ayahs.value
        // Gets both the snapshot and the ayahs holder, together with the journey, dialog and
        // selection holders it may write.
        val ayahContent = QuranJourneyItemContent(
            ayahList, currentSurah, mediaPlayer, activity, context, isLoggedIn, coroutineScope, allSurahs,
            selectedTranslation, loadedTranslations, playingAyahNum, isPlaying, tajweedEnabled, journey,
            selectedReciter, continuousPlay, ayahs, sessionPlayCount, showKhatamDialog, sessionMarkCount,
            selectedSurah, shareData,
        )
        LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
            // Same rule as the browse screen: surahs 1 and 9 get no Bismillah card. No scroll
            // offset depends on it here.
            if (currentSurah.number != 1 && currentSurah.number != 9) {
                item { BismillahCard() }
            }
            items(ayahList.size) { i -> ayahContent(this, i) }
        }
    }
}

/** Progress, juz map, pace estimate, continue and khatam history. */
@Composable
private fun JourneyProgressCard(journey: QuranJourneyState, daysLeft: Int?, onContinue: () -> Unit, onHistory: () -> Unit) {
    Card(
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = QuranAquaRowBg),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(Modifier.padding(16.dp)) {
            Text(stringResource(R.string.quran_journey_verses_read_label), color = BrandDeepTeal, fontSize = 12.sp)
            // totalRead and 6236 fill the format resource in that order.
            Text(
                stringResource(R.string.quran_journey_verses_read_count, journey.totalRead, 6236),
                color = BrandDeepTeal, fontSize = 20.sp, fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(6.dp))
            // The lambda form reads progressFraction when the indicator draws.
            LinearProgressIndicator(progress = { journey.progressFraction }, modifier = Modifier.fillMaxWidth(), color = BrandDeepTeal)
            Spacer(Modifier.height(8.dp))
            // One cell per juz: grey unstarted, pale in progress, teal complete.
            Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                (1..30).forEach { juz ->
                    val c = when (journey.juzStatus(juz)) {
                        // A fixed grey literal rather than a theme colour, so unstarted cells look
                        // the same in every theme.
                        JuzStatus.UNSTARTED -> Color(0xFFCCCCCC)
                        JuzStatus.IN_PROGRESS -> BrandBrightAqua
                        JuzStatus.COMPLETE -> BrandDeepTeal
                    }
                    // weight(1f) splits the row width equally among the 30 cells once the 29 gaps
                    // of 2dp are taken out.
                    Box(Modifier.weight(1f).height(8.dp).background(c, RoundedCornerShape(2.dp)))
                }
            }
            // A null estimate hides both the spacer and the estimate text.
            if (daysLeft != null) {
                Spacer(Modifier.height(6.dp))
                Text(stringResource(R.string.journey_card_estimate, daysLeft), color = BrandDeepTeal, fontSize = 12.sp)
            }
            Spacer(Modifier.height(10.dp))
            OutlinedButton(onClick = onContinue, border = BorderStroke(1.dp, BrandDeepTeal)) {
                Text(text = "Continue Reading", color = BrandDeepTeal, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
            // The history link shows only once there is a history; it is a clickable Text calling
            // onHistory.
            if (journey.khatamHistory.isNotEmpty()) {
                Text(
                    stringResource(R.string.quran_journey_khatam_history_label_n, journey.khatamHistory.size),
                    color = BrandDeepTeal, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(top = 8.dp).clickable { onHistory() },
                )
            }
        }
    }
}

/** A surah row of the journey with its read count; the current surah is outlined. */
@Composable
fun JourneySurahItem(surah: SurahInfo, journey: QuranJourneyState, isCurrent: Boolean, onClick: () -> Unit) {
    val colors = LocalAppColors.current
    // A surah counts as done when done reaches numberOfAyahs: 7 of 7 fills the row aqua, while 6
    // of 7 keeps the card colour.
    val done = journey.surahDoneCount(surah.number, surah.numberOfAyahs)
    Card(
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = if (done >= surah.numberOfAyahs) QuranAquaRowBg else colors.cardBg),
        border = if (isCurrent) BorderStroke(1.5.dp, BrandDeepTeal) else null,
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable { onClick() },
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("${surah.number}", color = BrandDeepTeal, fontWeight = FontWeight.Bold, modifier = Modifier.width(32.dp))
            Column(Modifier.weight(1f)) {
                Text(surah.englishName, color = colors.bodyText, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                // Shown as read count over total, for example "3 / 7".
                Text("$done / ${surah.numberOfAyahs}", color = colors.subtleText, fontSize = 11.sp)
            }
            Text(surah.name, color = BrandDeepTeal, fontFamily = AmiriQuranFont, fontSize = 20.sp)
        }
    }
}

/** An ayah of the journey: the ayah card, then "Read" when marked or the mark button. */
@Composable
fun JourneyAyahItem(
    data: AyahData,
    isPlaying: Boolean,
    tajweedEnabled: Boolean,
    isLastRead: Boolean,
    isGlobalAyahMarkedRead: Boolean,
    onPlay: () -> Unit,
    onMarkRead: () -> Unit,
    onShare: () -> Unit,
    translationText: String,
) {
    // The last-read highlight is a background on this wrapper Column, so it covers both the
    // AyahItem card and the row below it.
    Column(
        Modifier.fillMaxWidth().then(
            if (isLastRead) Modifier.background(BrandBrightAqua.copy(alpha = 0.12f), RoundedCornerShape(14.dp)) else Modifier
        )
    ) {
        // Passed positionally: onPlay fills AyahItem's onPlayClick and onShare its onShareClick,
        // with the translation last.
        AyahItem(data, isPlaying, tajweedEnabled, onPlay, onShare, translationText)
        // A marked ayah shows a passive row; only an unmarked one offers onMarkRead.
        if (isGlobalAyahMarkedRead) {
            Row(modifier = Modifier.padding(vertical = 6.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                // A null contentDescription makes screen readers skip the icon, so they rely on
                // the "Read" text beside it.
                Icon(imageVector = Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(14.dp), tint = BrandDeepTeal)
                Spacer(modifier = Modifier.width(5.dp))
                Text(text = "Read", color = BrandDeepTeal, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            }
        } else {
            Button(
                onClick = onMarkRead,
                colors = ButtonDefaults.buttonColors(containerColor = BrandDeepTeal),
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The escaped arrow sits between double spaces, so the label reads as an action,
                // an arrow, then the next step.
                Text(text = "Mark as Read  \u2192  Next Ayah", fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/** The hub's journey card: a start invitation, or progress with the pace estimate. */
@Composable
fun JourneyEntryCard(journey: QuranJourneyState, onClick: () -> Unit) {
    val context = LocalContext.current
    // Keyed on the journey state only, so the estimate is recomputed when a different state is
    // passed; a new context alone does not recompute it.
    val daysLeft = remember(journey) { QuranJourneyManager.estimateDaysToFinish(context, journey) }
    // As in BismillahCard, the transparent container lets the gradient on the inner Column show
    // inside QuranCardBorder.
    Card(
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        border = QuranCardBorder,
        modifier = Modifier.fillMaxWidth().clickable { onClick() },
    ) {
        Column(Modifier.fillMaxWidth().background(QuranCardGradient).padding(14.dp)) {
            // Two layouts: a start invitation before the journey starts, and progress afterwards;
            // the whole card calls onClick either way.
            if (!journey.started) {
                Text(stringResource(R.string.journey_card_label_start), color = BrandGlowAqua, fontSize = 11.sp)
                Text(stringResource(R.string.journey_card_start_title), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text(stringResource(R.string.journey_card_start_subtitle), color = Color.White.copy(alpha = 0.8f), fontSize = 12.sp)
            } else {
                Text(stringResource(R.string.journey_card_label_active), color = BrandGlowAqua, fontSize = 11.sp)
                // progressPercent and totalRead fill the progress resource in that order.
                Text(
                    stringResource(R.string.journey_card_progress, journey.progressPercent, journey.totalRead),
                    color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(6.dp))
                // The translucent white track keeps the bar's unfilled part visible on the
                // gradient.
                LinearProgressIndicator(
                    progress = { journey.progressFraction }, modifier = Modifier.fillMaxWidth(),
                    color = BrandGlowAqua, trackColor = Color.White.copy(alpha = 0.2f),
                )
                // A null estimate leaves the line out, and the tap hint follows directly.
                if (daysLeft != null) {
                    Text(stringResource(R.string.journey_card_estimate, daysLeft), color = Color.White.copy(alpha = 0.8f), fontSize = 12.sp)
                }
                Text(stringResource(R.string.journey_card_progress_tap), color = Color.White.copy(alpha = 0.8f), fontSize = 11.sp)
            }
        }
    }
}
