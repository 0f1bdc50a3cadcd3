/*
 * Shows the Quran in two modes inside one composable. With no surah chosen it lists surahList;
 * once selectedSurah holds a surah it shows the reading controls and that surah's ayahs. Screen
 * state lives in remembered holders created here and is handed down as MutableState objects to
 * QuranReadingControls, SurahItemContent and AyahItemContent, so a write made by a child
 * recomposes the screen. Ayahs come from loadQuranAsset by surah number, translations from
 * TranslationManager by the chosen option, and playback state from QuranAudioController's shared
 * state. A request through openAt selects a surah and stores a target ayah, and a later effect
 * scrolls there once the ayahs are in the list.
 */
package app.rendatec

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.activity.compose.BackHandler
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
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The Activity behind a composable's context, through any wrappers. */
internal fun Context.findHostActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findHostActivity()
    else -> null
}

/** String resource of a reciter's origin key. */
internal fun reciterOriginRes(origin: String): Int = when (origin) {
    "egypt" -> R.string.reciter_origin_egypt
    "haram" -> R.string.reciter_origin_haram
    "kuwait" -> R.string.reciter_origin_kuwait
    else -> R.string.reciter_origin_saudi
}

/**
 * Browse and read: the surah list, then the chosen surah's ayahs with translation, tajweed, audio
 * through [QuranAudioController] (and the mini player) and sharing. [openAt] (surah, ayah) opens
 * that surah at that ayah, then [onOpened] is called.
 */
@Composable
fun QuranBrowseScreen(surahList: List<SurahInfo>, onBack: () -> Unit, openAt: Pair<Int, Int?>? = null, onOpened: () -> Unit = {}) {
    val context = LocalContext.current
    // Keyed on context, so the wrapper chain is walked again only if the composition gets a
    // different context. The result is null when no Activity sits in the chain, and it is passed
    // to AyahItemContent as it is.
    val activity = remember(context) { context.findHostActivity() }
    // Null means the surah list is showing, and a non-null value switches the screen to reading
    // mode. The back handler and the toolbar arrow both clear it before they ever call onBack.
    val selectedSurah = remember { mutableStateOf<SurahInfo?>(null) }
    // first with a predicate throws when no option matches, so TRANSLATION_OPTIONS must keep an
    // entry whose code is "en" or this screen fails on first composition.
    val selectedTranslation = remember { mutableStateOf(TRANSLATION_OPTIONS.first { it.code == "en" }) }
    // Filled by the translation effect below from TranslationManager.load and empty until the
    // first load returns; the whole map is handed to AyahItemContent.
    val loadedTranslations = remember { mutableStateOf<Map<Int, List<String>>>(emptyMap()) }
    val tajweedEnabled = remember { mutableStateOf(false) }
    // RECITERS.first() throws on an empty list, so at least one reciter must exist; the reading
    // controls replace this value when another reciter is picked.
    val selectedReciter = remember { mutableStateOf(RECITERS.first()) }
    // Seeded once from the controller's current autoplay flag. After that the switch in
    // QuranReadingControls writes both this holder and QuranAudioController.setAutoplay, so the
    // two move together while the screen lives.
    val continuousPlay = remember { mutableStateOf(QuranAudioController.state.value.autoplay) }
    // Remembered, so it starts at 0 each time the screen enters composition; only AyahItemContent
    // receives it.
    val sessionPlayCount = remember { mutableStateOf(0) }
    // Non-null while a share sheet should show; AyahItemContent receives the holder, and the
    // sheet's dismiss callback sets it back to null.
    val shareData = remember { mutableStateOf<ShareData?>(null) }
    // Collecting the controller's flow as Compose state makes the completion dialog and the ayah
    // items recompose on every new emission.
    val audioState = QuranAudioController.state.collectAsState()
    // A plain var rather than a passed holder, because only this function writes it. Both effects
    // below reset it to empty before a surah's ayahs arrive.
    var ayahs by remember { mutableStateOf<List<AyahData>>(emptyList()) }
    var translationLoading by remember { mutableStateOf(false) }
    // An ayah number within the surah, not a list index. The scroll effect turns it into an index
    // and clears it after one successful request.
    var scrollToAyah by remember { mutableStateOf<Int?>(null) }

    val currentSurah = selectedSurah.value
    // Keyed on the surah, so every change restarts the effect and a load still running for the
    // previous surah is cancelled with it.
    LaunchedEffect(currentSurah) {
        // Clearing first means a return to the list (a null surah) or a slow load never leaves the
        // previous surah's ayahs under the new title.
        ayahs = emptyList()
        val s = currentSurah ?: return@LaunchedEffect
        // orEmpty covers a surah number with no entry in the asset, so the list stays empty
        // instead of failing.
        ayahs = loadQuranAsset(context).ayahsBySurah[s.number].orEmpty()
        // The "browse" source tag separates these opens from the journey screen's, which logs
        // "journey".
        FirebaseAnalyticsHelper.logQuranSurahOpened(s.number, s.englishName, "browse")
    }
    // Waits for the surah list. Another surah's ayahs are dropped at once, so the scroll below
    // never reads them as this surah's.
    LaunchedEffect(openAt, surahList) {
        // If openAt is null, or its surah is not in surahList yet (for example while surahList is
        // still empty), no row matches and the effect stops. It runs again when surahList changes.
        val s = surahList.firstOrNull { it.number == openAt?.first } ?: return@LaunchedEffect
        // Reopening the surah already shown keeps its ayahs, because currentSurah does not change
        // and the load effect above will not run again to refill them.
        if (s != selectedSurah.value) ayahs = emptyList()
        selectedSurah.value = s
        // A null ayah opens the surah at the top, because the scroll effect then finds no matching
        // ayah and returns.
        scrollToAyah = openAt?.second
        // Tells the caller the request was applied. The effect does not run again until openAt or
        // surahList changes.
        onOpened()
    }
    // Keyed on the option, so picking another translation restarts the effect and cancels a load
    // still suspended in the previous run.
    LaunchedEffect(selectedTranslation.value) {
        translationLoading = true
        loadedTranslations.value = TranslationManager.load(context, selectedTranslation.value)
        translationLoading = false
    }
    // From a surah, system back returns to the surah list; from the list it calls onBack. The
    // toolbar arrow below follows the same order.
    BackHandler { if (selectedSurah.value != null) selectedSurah.value = null else onBack() }

    // Composed ahead of the page Column, so the sheet is present whatever mode the page is in; it
    // stays open until its dismiss callback nulls shareData.
    shareData.value?.let { ShareBottomSheet(data = it, onDismiss = { shareData.value = null }) }

    // Shown when playback ran out after the last ayah of the Quran.
    if (audioState.value.showCompletionMessage) {
        // Both the button and an outside dismissal only clear the flag in the controller. The
        // dialog disappears when the controller emits a state whose showCompletionMessage is
        // false.
        AlertDialog(
            onDismissRequest = { QuranAudioController.clearCompletionMessage() },
            confirmButton = {
                Button(
                    onClick = { QuranAudioController.clearCompletionMessage() },
                    colors = ButtonDefaults.buttonColors(containerColor = BrandDeepTeal),
                ) { Text(stringResource(R.string.quran_browse_completion_continue)) }
            },
            title = { Text(text = stringResource(R.string.quran_browse_completion_title), fontWeight = FontWeight.Bold) },
            text = { Text(text = stringResource(R.string.quran_browse_completion_body), fontSize = 14.sp, lineHeight = 20.sp) },
        )
    }

    val colors = LocalAppColors.current
    Column(Modifier.fillMaxSize().background(colors.pageBg)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { if (selectedSurah.value != null) selectedSurah.value = null else onBack() }) {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = stringResource(R.string.quran_browse_back_desc),
                    tint = BrandDeepTeal
                )
            }
            // A SurahInfo with number 3 is shown as "3. " followed by its englishName, and the
            // plain screen title is shown while no surah is chosen.
            Text(
                currentSurah?.let { "${it.number}. ${it.englishName}" } ?: stringResource(R.string.quran_browse_screen_title),
                color = BrandDeepTeal, fontSize = 18.sp, fontWeight = FontWeight.Bold,
            )
        }

        if (currentSurah == null) {
            // Keyed on surahList, so the row builder is rebuilt only when a new list object
            // arrives. It receives the selectedSurah holder, which a row can write to open a
            // surah.
            val surahContent = remember(surahList) { SurahItemContent(surahList, selectedSurah) }
            LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                item {
                    Text(
                        stringResource(R.string.quran_browse_surah_header),
                        color = BrandDeepTeal, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(bottom = 6.dp),
                    )
                }
                // Indexes line up with surahList because the header is a separate item placed
                // before them; each call passes this LazyItemScope as the builder's receiver.
                items(surahList.size) { i -> surahContent(this, i) }
            }
            // Leaving the Column lambda here keeps the reading controls and ayah list out of the
            // composition while the list is shown.
            return@Column
        }

        // A non-null continuousPlay makes the autoplay switch appear, and its toggle also reaches
        // QuranAudioController.
        QuranReadingControls(
            selectedTranslation = selectedTranslation,
            translationLoading = translationLoading,
            tajweedEnabled = tajweedEnabled,
            selectedReciter = selectedReciter,
            continuousPlay = continuousPlay,
        )
        // Not remembered, so it is rebuilt on every recomposition and always carries the current
        // ayahs list and surah.
        val ayahContent = AyahItemContent(
            ayahs, currentSurah, context, activity, selectedTranslation, loadedTranslations, audioState,
            tajweedEnabled, selectedReciter, continuousPlay, sessionPlayCount, shareData,
        )
        // Surah 1 carries the Bismillah as its first ayah and surah 9 has none.
        val bismillah = currentSurah.number != 1 && currentSurah.number != 9
        // This call is skipped while the surah list shows, so going back to the list and opening a
        // surah creates a fresh state that starts at the top.
        val listState = rememberLazyListState()
        // The linked ayah is scrolled to once the surah's ayahs are loaded, at the next measure (after
        // the list has been composed with them).
        LaunchedEffect(ayahs, scrollToAyah) {
            // With ayahs numbered in order from 1, scrollToAyah 5 gives i = 4. A surah with the
            // Bismillah card then scrolls to item 5, while surah 1 stays at item 4.
            val i = ayahs.indexOfFirst { it.numberInSurah == scrollToAyah }
            // A negative index covers an empty list while the ayahs load, a null target and an
            // unknown ayah number. The effect reruns once ayahs arrive, since they are one of its
            // keys.
            if (i < 0) return@LaunchedEffect
            listState.requestScrollToItem(if (bismillah) i + 1 else i)
            // Clearing the target restarts the effect with null, which finds no index, so later
            // recompositions do not pull the list back to this ayah.
            scrollToAyah = null
        }
        LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp), state = listState) {
            if (bismillah) {
                // The scroll offset above relies on this card being item 0 of the list.
                item { BismillahCard() }
            }
            // Each call passes this LazyItemScope and the ayah's index in ayahs; the Bismillah
            // item does not shift this index.
            items(ayahs.size) { i -> ayahContent(this, i) }
        }
    }
}

/** Translation picker, tajweed and autoplay switches, reciter choice. */
@Composable
internal fun QuranReadingControls(
    selectedTranslation: MutableState<TranslationOption>,
    translationLoading: Boolean,
    tajweedEnabled: MutableState<Boolean>,
    selectedReciter: MutableState<Reciter>,
    continuousPlay: MutableState<Boolean>?,
) {
    // Each menu has its own flag, so opening one leaves the other alone; both reset to closed when
    // the controls leave composition.
    var pickerOpen by remember { mutableStateOf(false) }
    var reciterOpen by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Box {
                TextButton(onClick = { pickerOpen = true }) {
                    // While a translation loads, the label text replaces the option name.
                    // Otherwise it reads the label resource, a colon and a space, then shortName.
                    Text(
                        if (translationLoading) stringResource(R.string.quran_browse_translation_loading)
                        else stringResource(R.string.quran_browse_translation_label) + ": " + selectedTranslation.value.shortName,
                        color = BrandDeepTeal, fontSize = 12.sp,
                    )
                }
                // onSelect closes the picker, then writes the new option. Both screens key their
                // translation-load effect on this holder's value, so the write starts a load.
                QuranTranslationPicker(
                    expanded = pickerOpen,
                    selectedTranslation = selectedTranslation.value,
                    onDismiss = { pickerOpen = false },
                    onSelect = {
                        pickerOpen = false
                        selectedTranslation.value = it
                        FirebaseAnalyticsHelper.logQuranTranslationChanged(it.code)
                    },
                )
            }
            Box {
                TextButton(onClick = { reciterOpen = true }) {
                    Text(selectedReciter.value.name, color = BrandDeepTeal, fontSize = 12.sp)
                }
                DropdownMenu(expanded = reciterOpen, onDismissRequest = { reciterOpen = false }) {
                    // Each entry shows the reciter's name and a localized origin. An origin key
                    // that reciterOriginRes does not match falls back to the Saudi string.
                    RECITERS.forEach { r ->
                        DropdownMenuItem(
                            text = { Text("${r.name} · ${stringResource(reciterOriginRes(r.origin))}") },
                            onClick = {
                                reciterOpen = false
                                selectedReciter.value = r
                                FirebaseAnalyticsHelper.logQuranReciterChanged(r.name)
                            },
                        )
                    }
                }
            }
        }
        // Only flips the holder. AyahItem still needs non-empty tajweedText before it draws
        // coloured text.
        QuranSwitchRow(
            stringResource(R.string.quran_browse_tajweed_label),
            stringResource(R.string.quran_browse_tajweed_sublabel),
            tajweedEnabled.value,
        ) { tajweedEnabled.value = it }
        // A null holder hides the autoplay row entirely; the browse and journey screens both pass
        // one.
        if (continuousPlay != null) {
            QuranSwitchRow(
                stringResource(R.string.quran_browse_autoplay_label),
                stringResource(R.string.quran_browse_autoplay_sublabel),
                continuousPlay.value,
            ) {
                continuousPlay.value = it
                // The controller's state.autoplay is the value the browse screen reads for its
                // switch's starting position when it is next composed.
                QuranAudioController.setAutoplay(it)
            }
        }
    }
}

/**
 * A labelled switch row. weight(1f) gives the text column all the width the Switch leaves, so long
 * sublabels wrap instead of pushing the switch off the row.
 */
@Composable
private fun QuranSwitchRow(label: String, sublabel: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(label, color = BrandDeepTeal, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Text(sublabel, color = LocalAppColors.current.subtleText, fontSize = 11.sp)
        }
        // Stateless: the switch shows checked and reports taps through onChange, and it moves only
        // if the caller writes the new value back.
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

/** A surah row: number, names, verse count and revelation place. */
@Composable
fun SurahItem(surah: SurahInfo, onClick: () -> Unit) {
    val colors = LocalAppColors.current
    // clickable sits on the Card's modifier, so a tap anywhere on the row calls onClick.
    Card(
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = colors.cardBg),
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable { onClick() },
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(36.dp).background(QuranAquaRowBg, RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.Center,
            ) { Text("${surah.number}", color = BrandDeepTeal, fontWeight = FontWeight.Bold, fontSize = 13.sp) }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(surah.englishName, color = colors.bodyText, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                Text(surah.englishNameTranslation, color = colors.subtleText, fontSize = 12.sp)
                // The verse count and the revelation label fill the format resource in that order.
                Text(
                    stringResource(R.string.quran_surah_verses_revelation, surah.numberOfAyahs, revelationLabel(surah.revelationType)),
                    color = colors.subtleText, fontSize = 11.sp,
                )
            }
            Text(surah.name, color = BrandDeepTeal, fontFamily = AmiriQuranFont, fontSize = 20.sp)
        }
    }
}

/**
 * Only "Medinan", in any letter case, gives the Medinan string. Every other value, including an
 * empty or misspelled one, falls back to Meccan.
 */
@Composable
internal fun revelationLabel(type: String): String =
    stringResource(if (type.equals("Medinan", ignoreCase = true)) R.string.revelation_medinan else R.string.revelation_meccan)

/** The Bismillah shown above a surah's first ayah. */
@Composable
fun BismillahCard() {
    // The transparent container lets the gradient on the inner Column show through, while the Card
    // draws QuranCardBorder around it.
    Card(
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        border = QuranCardBorder,
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
    ) {
        Column(Modifier.fillMaxWidth().background(QuranCardGradient), content = quranComponentsBismillahText)
    }
}

/**
 * One ayah: number, play and share, the Arabic (tajweed colours when on and the ayah has tajweed
 * text, else plain) and the chosen translation.
 */
@Composable
fun AyahItem(
    ayah: AyahData,
    isPlaying: Boolean,
    tajweedEnabled: Boolean,
    onPlayClick: () -> Unit,
    onShareClick: () -> Unit,
    translation: String,
) {
    val colors = LocalAppColors.current
    // Key of the tapped tajweed letter. Each ayah card remembers its own, and null means no rule
    // popup is shown.
    var ruleKey by remember { mutableStateOf<Char?>(null) }
    Card(
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = if (isPlaying) QuranAquaRowBg else colors.cardBg),
        modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp),
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.size(30.dp).background(BrandDeepTeal, RoundedCornerShape(8.dp)),
                    contentAlignment = Alignment.Center,
                ) { Text("${ayah.numberInSurah}", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
                Spacer(Modifier.weight(1f))
                // The icon follows isPlaying, but onPlayClick alone decides what a tap does.
                IconButton(onClick = onPlayClick) {
                    Icon(
                        if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                        contentDescription = if (isPlaying) "Pause ayah ${ayah.numberInSurah}" else "Play ayah ${ayah.numberInSurah}",
                        tint = BrandDeepTeal,
                    )
                }
                IconButton(onClick = onShareClick) {
                    Icon(Icons.Default.Share, contentDescription = "Share ayah ${ayah.numberInSurah}", tint = BrandDeepTeal)
                }
            }
            Spacer(Modifier.height(8.dp))
            // An empty tajweedText falls back to plain arabicText even when tajweed is switched
            // on.
            if (tajweedEnabled && ayah.tajweedText.isNotEmpty()) {
                TajweedAyahText(
                    rawText = ayah.tajweedText,
                    textColor = colors.bodyText,
                    onLetterClick = { ruleKey = it },
                    modifier = Modifier.fillMaxWidth(),
                )
                Text(stringResource(R.string.quran_tajweed_tap_hint), color = colors.subtleText, fontSize = 10.sp)
            } else {
                Text(
                    ayah.arabicText,
                    modifier = Modifier.fillMaxWidth(),
                    color = colors.bodyText,
                    fontSize = ARABIC_FONT_SIZE,
                    lineHeight = ARABIC_LINE_HEIGHT,
                    fontFamily = AmiriQuranFont,
                    textAlign = TextAlign.Right,
                )
            }
            // A blank translation, as while a translation is loading, drops both the spacer and
            // the text, so no empty gap is left.
            if (translation.isNotBlank()) {
                Spacer(Modifier.height(8.dp))
                Text(translation, color = colors.subtleText, fontSize = 14.sp, lineHeight = 20.sp)
            }
        }
    }
    // The popup needs an entry in TAJWEED_INFO; a key missing only from TAJWEED_COLORS still opens
    // it, tinted BrandDeepTeal. Dismissing it clears ruleKey.
    ruleKey?.let { key ->
        TAJWEED_INFO[key]?.let { info ->
            TajweedRulePopup(info, TAJWEED_COLORS[key] ?: BrandDeepTeal, onDismiss = { ruleKey = null })
        }
    }
}
