/*
 * Renders a two-tab guide to wudhu and salat. Each tab is a banner followed by one card per step,
 * and tapping a card swaps the list for that step's detail page. The step content lives in private
 * lists at the end: twelve wudhu steps, thirteen salat steps and five prayer intentions, which
 * only the first salat step carries. Screen state is the selected tab plus at most one selected
 * step. While a step is selected its detail replaces the list, and clearing the step, from the
 * close button or system back, brings the list back.
 */
package app.rendatec

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.rendatec.ui.theme.ThemeMuted

/**
 * Wudhu and Salat guide: two tabs of step cards. A card opens its details; the salat niyyah step
 * lists the intention for each of the five prayers.
 */
@Composable
fun WudhuSalatScreen(onBack: () -> Unit) {
    val c = LocalAppColors.current
    // The tab survives activity recreation through rememberSaveable, but the selected steps use
    // plain remember, so an open detail closes on recreation.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    var selectedWudhu by remember { mutableStateOf<WudhuStep?>(null) }
    var selectedSalat by remember { mutableStateOf<SalatStep?>(null) }
    // System back first closes an open detail, and only leaves the screen when no detail is open.
    BackHandler {
        when {
            selectedWudhu != null -> selectedWudhu = null
            selectedSalat != null -> selectedSalat = null
            else -> onBack()
        }
    }

    // statusBarsPadding keeps the header below the status bar. This column does not scroll itself;
    // only the list or the detail beneath it scrolls.
    Column(Modifier.fillMaxSize().background(c.pageBg).statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            // The header arrow calls onBack directly, even while a detail is open, unlike system
            // back.
            IconButton(onClick = onBack) {
                Icon(Icons.Default.ArrowBack, contentDescription = stringResource(R.string.wudhu_salat_back_desc), tint = c.bodyText)
            }
            Text(stringResource(R.string.wudhu_salat_screen_title), color = c.bodyText, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
        }
        // The tab row stays visible above a detail. Switching tabs there does not close the
        // detail, because the detail branches do not check tab.
        TabRow(selectedTabIndex = tab, containerColor = c.pageBg, contentColor = BrandDeepTeal) {
            Tab(selected = tab == 0, onClick = { tab = 0 }, text = { Text(stringResource(R.string.wudhu_salat_tab_wudhu)) })
            Tab(selected = tab == 1, onClick = { tab = 1 }, text = { Text(stringResource(R.string.wudhu_salat_tab_salat)) })
        }
        // Copied into locals so they smart-cast to non-null in the branches below; delegated state
        // properties cannot be smart-cast.
        val wudhu = selectedWudhu
        val salat = selectedSalat
        // At most one step is selected, because a card can only be tapped while the list shows,
        // and the list shows only when both are null.
        when {
            // Wudhu details pass no pill and no prayer list.
            wudhu != null -> GuideStepDetail(
                wudhu.num, stringResource(wudhu.titleRes), wudhu.ob, wudhu.reps, wudhu.arabic, wudhu.roman,
                wudhu.meaningRes, wudhu.noteRes, null, wudhu.detailsRes, null,
            ) { selectedWudhu = null }
            // Salat steps have no repetition count, so reps is fixed at 1 and the ×N badge never
            // shows for them.
            salat != null -> GuideStepDetail(
                salat.num, stringResource(salat.titleRes), salat.ob, 1, salat.arabic, salat.roman,
                salat.meaningRes, salat.noteRes, salat.pillRes, salat.detailsRes, salat.prayers,
            ) { selectedSalat = null }
            else -> Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Both tabs share one shape: a banner, then one card per step, then space at the
                // bottom.
                if (tab == 0) {
                    GuideBanner(stringResource(R.string.wudhu_banner_main), stringResource(R.string.wudhu_banner_warn))
                    // Each card's click captures its own step, so a tap selects exactly that step
                    // and opens its detail.
                    wudhuSteps.forEach { s ->
                        GuideStepCard(s.num, s.titleRes, s.ob, s.reps, s.descRes, s.arabic, s.roman, s.meaningRes, s.noteRes, null) { selectedWudhu = s }
                    }
                } else {
                    GuideBanner(stringResource(R.string.salat_banner_main), stringResource(R.string.salat_banner_warn))
                    // The same for salat steps, which may also carry a pill.
                    salatSteps.forEach { s ->
                        GuideStepCard(s.num, s.titleRes, s.ob, 1, s.descRes, s.arabic, s.roman, s.meaningRes, s.noteRes, s.pillRes) { selectedSalat = s }
                    }
                }
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

/**
 * Turns the enum name into title case, so FARDHU becomes "Fardhu".
 */
private fun ObType.label(): String = name.lowercase().replaceFirstChar { it.uppercase() }

/**
 * The when has no else branch, so it must cover every ObType; adding a constant needs a colour
 * here before the code compiles.
 */
private fun ObType.color(): Color = when (this) {
    ObType.FARDHU -> Color(0xFFC0392B)
    ObType.RUKUN -> BrandDeepTeal
    ObType.WAJIB -> Color(0xFF6A4FB3)
    ObType.SUNNAH -> Color(0xFF2E7D32)
}

/**
 * Two full-width rounded notes stacked 8 dp apart: the main text is tinted with the brand aqua,
 * and the warning has its own fixed background and text colours.
 */
@Composable
private fun GuideBanner(main: String, warn: String) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(main, Modifier.fillMaxWidth().background(BrandBrightAqua.copy(alpha = 0.15f), RoundedCornerShape(12.dp)).padding(12.dp),
            color = BrandDeepTeal, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Text(warn, Modifier.fillMaxWidth().background(Color(0xFFFFF3E0), RoundedCornerShape(12.dp)).padding(12.dp),
            color = Color(0xFFB85C00), fontSize = 12.sp)
    }
}

/**
 * Shows the obligation type in capitals on a faint tint of its own colour, plus a ×N chip only
 * when reps is above 1: reps = 3 gives "×3", and reps = 1 shows no chip.
 */
@Composable
private fun ObTypeBadge(ob: ObType, reps: Int) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Calling label() and then uppercase() gives back the enum name, such as FARDHU.
        Text(ob.label().uppercase(), Modifier.background(ob.color().copy(alpha = 0.14f), RoundedCornerShape(6.dp)).padding(horizontal = 8.dp, vertical = 2.dp),
            color = ob.color(), fontSize = 10.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.5.sp)
        if (reps > 1) Text("\u00D7$reps", Modifier.background(ThemeMuted.copy(alpha = 0.12f), RoundedCornerShape(6.dp)).padding(horizontal = 8.dp, vertical = 2.dp),
            color = ThemeMuted, fontSize = 10.sp, fontWeight = FontWeight.ExtraBold)
    }
}

/**
 * Any of the three parts may be null and is then left out; the romanisation and the meaning each
 * get a small capitalised heading.
 */
@Composable
private fun ArabicBlock(arabic: String?, roman: String?, meaningRes: Int?) {
    val c = LocalAppColors.current
    // With all three null nothing is drawn, so steps without a recitation get no empty box.
    if (arabic == null && roman == null && meaningRes == null) return
    // The block sits on the theme surface colour, which sets it apart from the card around it.
    Column(Modifier.fillMaxWidth().background(c.surface, RoundedCornerShape(12.dp)).padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        arabic?.let { Text(it, Modifier.fillMaxWidth(), color = BrandDeepTeal, fontSize = 20.sp, fontFamily = FontFamily.Serif, textAlign = TextAlign.End) }
        roman?.let {
            // The heading is uppercased in code, so the resource can be stored in normal case.
            Text(stringResource(R.string.wudhu_salat_label_romanisation).uppercase(), color = ThemeMuted, fontSize = 9.sp, fontWeight = FontWeight.Bold)
            Text(it, color = c.bodyText, fontSize = 13.sp)
        }
        meaningRes?.let {
            Text(stringResource(R.string.wudhu_salat_label_meaning).uppercase(), color = ThemeMuted, fontSize = 9.sp, fontWeight = FontWeight.Bold)
            // The meaning is a string resource id, while the Arabic and the romanisation are
            // literal strings used as given.
            Text(stringResource(it), color = c.bodyText, fontSize = 13.sp)
        }
    }
}

/**
 * Draws the pill above the note box when both are present; either one may be null and is then
 * skipped.
 */
@Composable
private fun GuideNote(noteRes: Int?, pillRes: Int?) {
    pillRes?.let {
        Text(stringResource(it), Modifier.background(BrandBrightAqua.copy(alpha = 0.15f), RoundedCornerShape(50)).padding(horizontal = 10.dp, vertical = 3.dp),
            color = BrandDeepTeal, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
    }
    noteRes?.let { GuideNoteBox(stringResource(it)) }
}

/**
 * One list card: title, badge, short description, the optional Arabic block and notes, and a
 * tap-for-details line. onClick and the step number are handed to NumberedStepCard.
 */
@Composable
private fun GuideStepCard(
    num: Int, titleRes: Int, ob: ObType, reps: Int, descRes: Int,
    arabic: String?, roman: String?, meaningRes: Int?, noteRes: Int?, pillRes: Int?,
    onClick: () -> Unit,
) {
    val c = LocalAppColors.current
    NumberedStepCard(num, onClick, 6.dp) {
        Text(stringResource(titleRes), color = c.bodyText, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        ObTypeBadge(ob, reps)
        // The card shows the short description, while the detail page shows detailsRes in its
        // place.
        Text(stringResource(descRes), color = c.subtleText, fontSize = 12.sp, lineHeight = 16.sp)
        ArabicBlock(arabic, roman, meaningRes)
        GuideNote(noteRes, pillRes)
        Text(stringResource(R.string.wudhu_salat_tap_details), color = BrandBrightAqua, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * The full page for one step. It takes the title already resolved and shows the long details text
 * instead of the description. When prayers is non-null, it adds one card per prayer with the
 * prayer's name, rakat count and intention.
 */
@Composable
private fun GuideStepDetail(
    num: Int, title: String, ob: ObType, reps: Int, arabic: String?, roman: String?,
    meaningRes: Int?, noteRes: Int?, pillRes: Int?, detailsRes: Int, prayers: List<PrayerNiyyah>?,
    onClose: () -> Unit,
) {
    val c = LocalAppColors.current
    // The detail scrolls on its own, so a long details text or the prayer list below it stays
    // reachable.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The title line reads number, dot, title, such as "3. " followed by the title;
            // weight(1f) gives it all the width the close button leaves.
            Text("$num. $title", Modifier.weight(1f), color = c.bodyText, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
            IconButton(onClick = onClose) {
                Icon(Icons.Default.Close, contentDescription = stringResource(R.string.wudhu_salat_close_desc), tint = c.bodyText)
            }
        }
        // The detail repeats the badge, the Arabic block and the notes from the card, so both show
        // the same data.
        ObTypeBadge(ob, reps)
        ArabicBlock(arabic, roman, meaningRes)
        GuideNote(noteRes, pillRes)
        Text(stringResource(detailsRes), color = c.bodyText, fontSize = 14.sp, lineHeight = 20.sp)
        // Only the salat step given prayerNiyyahs passes a non-null list, so this section appears
        // for that step alone.
        if (prayers != null) {
            Text(stringResource(R.string.prayer_niyyah_section_header), color = BrandDeepTeal, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
            // Each prayer gets a card with the card background and a 1 dp border, holding its
            // heading and its intention block.
            prayers.forEach { p ->
                Column(Modifier.fillMaxWidth().background(c.cardBg, RoundedCornerShape(12.dp)).border(1.dp, c.glassCardBorder, RoundedCornerShape(12.dp)).padding(12.dp)) {
                    // For a two-rakat prayer the heading reads the prayer name, a middle dot, then
                    // 2.
                    Text("${stringResource(p.nameRes)} \u00B7 ${p.rakatCount}", color = c.bodyText, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    ArabicBlock(p.arabic, p.roman, p.meaningRes)
                }
            }
        }
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * Twelve wudhu steps in display order, where num matches the position. reps = 3 marks steps done
 * three times and shows as a ×3 badge; the other steps use WudhuStep's default.
 */
private val wudhuSteps = listOf(
    WudhuStep(1, R.string.wudhu_step1_title, ObType.FARDHU, descRes = R.string.wudhu_step1_desc,
        arabic = "نَوَيْتُ الْوُضُوءَ لِرَفْعِ الْحَدَثِ الْأَصْغَرِ فَرْضًا لِلّٰهِ تَعَالَى",
        roman = "Nawaitul wudhu'a liraf'il hadathil asghari fardhan lillahi ta'ala",
        meaningRes = R.string.wudhu_step1_meaning, detailsRes = R.string.wudhu_step1_details),
    WudhuStep(2, R.string.wudhu_step2_title, ObType.SUNNAH, descRes = R.string.wudhu_step2_desc,
        arabic = "بِسْمِ اللّٰهِ الرَّحْمٰنِ الرَّحِيْمِ", roman = "Bismillahir-rahmanir-rahim",
        meaningRes = R.string.wudhu_step2_meaning, detailsRes = R.string.wudhu_step2_details),
    WudhuStep(3, R.string.wudhu_step3_title, ObType.SUNNAH, reps = 3, descRes = R.string.wudhu_step3_desc,
        noteRes = R.string.wudhu_step3_note, detailsRes = R.string.wudhu_step3_details),
    WudhuStep(4, R.string.wudhu_step4_title, ObType.SUNNAH, reps = 3, descRes = R.string.wudhu_step4_desc, detailsRes = R.string.wudhu_step4_details),
    WudhuStep(5, R.string.wudhu_step5_title, ObType.SUNNAH, reps = 3, descRes = R.string.wudhu_step5_desc, detailsRes = R.string.wudhu_step5_details),
    WudhuStep(6, R.string.wudhu_step6_title, ObType.FARDHU, reps = 3, descRes = R.string.wudhu_step6_desc, detailsRes = R.string.wudhu_step6_details),
    WudhuStep(7, R.string.wudhu_step7_title, ObType.FARDHU, reps = 3, descRes = R.string.wudhu_step7_desc, detailsRes = R.string.wudhu_step7_details),
    WudhuStep(8, R.string.wudhu_step8_title, ObType.FARDHU, descRes = R.string.wudhu_step8_desc,
        noteRes = R.string.wudhu_step8_note, detailsRes = R.string.wudhu_step8_details),
    WudhuStep(9, R.string.wudhu_step9_title, ObType.SUNNAH, reps = 3, descRes = R.string.wudhu_step9_desc, detailsRes = R.string.wudhu_step9_details),
    WudhuStep(10, R.string.wudhu_step10_title, ObType.FARDHU, reps = 3, descRes = R.string.wudhu_step10_desc,
        noteRes = R.string.wudhu_step10_note, detailsRes = R.string.wudhu_step10_details),
    WudhuStep(11, R.string.wudhu_step11_title, ObType.FARDHU, descRes = R.string.wudhu_step11_desc, detailsRes = R.string.wudhu_step11_details),
    WudhuStep(12, R.string.wudhu_step12_title, ObType.SUNNAH, descRes = R.string.wudhu_step12_desc,
        arabic = "أَشْهَدُ أَنْ لَا إِلٰهَ إِلَّا اللّٰهُ وَحْدَهُ لَا شَرِيْكَ لَهُ وَأَشْهَدُ أَنَّ مُحَمَّدًا عَبْدُهُ وَرَسُوْلُهُ",
        roman = "Ashhadu an la ilaha illallahu wahdahu la sharika lah, wa ashhadu anna Muhammadan 'abduhu wa rasuluh",
        meaningRes = R.string.wudhu_step12_meaning, detailsRes = R.string.wudhu_step12_details),
)

/**
 * One intention per obligatory prayer with its rakat count (2, 4, 4, 3 and 4), attached only to
 * the first salat step.
 */
private val prayerNiyyahs = listOf(
    PrayerNiyyah(R.string.prayer_name_fajr, 2, "أُصَلِّيْ فَرْضَ الصُّبْحِ رَكْعَتَيْنِ أَدَاءً لِلّٰهِ تَعَالَى",
        "Usolli fardhas-subhi rak'ataini ada'an lillahi ta'ala", R.string.niyyah_meaning_fajr),
    PrayerNiyyah(R.string.prayer_name_dhuhr, 4, "أُصَلِّيْ فَرْضَ الظُّهْرِ أَرْبَعَ رَكَعَاتٍ أَدَاءً لِلّٰهِ تَعَالَى",
        "Usolli fardhaz-zuhri arba'a raka'atin ada'an lillahi ta'ala", R.string.niyyah_meaning_dhuhr),
    PrayerNiyyah(R.string.prayer_name_asr, 4, "أُصَلِّيْ فَرْضَ الْعَصْرِ أَرْبَعَ رَكَعَاتٍ أَدَاءً لِلّٰهِ تَعَالَى",
        "Usolli fardhal-'asri arba'a raka'atin ada'an lillahi ta'ala", R.string.niyyah_meaning_asr),
    PrayerNiyyah(R.string.prayer_name_maghrib, 3, "أُصَلِّيْ فَرْضَ الْمَغْرِبِ ثَلَاثَ رَكَعَاتٍ أَدَاءً لِلّٰهِ تَعَالَى",
        "Usolli fardhal-maghribi thalatha raka'atin ada'an lillahi ta'ala", R.string.niyyah_meaning_maghrib),
    PrayerNiyyah(R.string.prayer_name_isha, 4, "أُصَلِّيْ فَرْضَ الْعِشَاءِ أَرْبَعَ رَكَعَاتٍ أَدَاءً لِلّٰهِ تَعَالَى",
        "Usolli fardhal-'isya'i arba'a raka'atin ada'an lillahi ta'ala", R.string.niyyah_meaning_isha),
)

/**
 * Thirteen salat steps in display order; the obligation type and description are passed by
 * position, and the rest by name. Only step 1 carries prayers, only steps 7, 11 and 12 carry a
 * pill, and only steps 5, 7, 8 and 11 carry a note.
 */
private val salatSteps = listOf(
    SalatStep(1, R.string.salat_step1_title, ObType.RUKUN, R.string.salat_step1_desc,
        detailsRes = R.string.salat_step1_details, prayers = prayerNiyyahs),
    SalatStep(2, R.string.salat_step2_title, ObType.RUKUN, R.string.salat_step2_desc,
        arabic = "اللّٰهُ أَكْبَرُ", roman = "Allahu akbar",
        meaningRes = R.string.salat_step2_meaning, detailsRes = R.string.salat_step2_details),
    SalatStep(3, R.string.salat_step3_title, ObType.SUNNAH, R.string.salat_step3_desc,
        arabic = "اللّٰهُ أَكْبَرُ كَبِيْرًا وَالْحَمْدُ لِلّٰهِ كَثِيْرًا وَسُبْحَانَ اللّٰهِ بُكْرَةً وَأَصِيْلًا",
        roman = "Allahu akbaru kabira, walhamdu lillahi kathira, wa subhanallahi bukratan wa asila",
        meaningRes = R.string.salat_step3_meaning, detailsRes = R.string.salat_step3_details),
    SalatStep(4, R.string.salat_step4_title, ObType.RUKUN, R.string.salat_step4_desc,
        arabic = "بِسْمِ اللّٰهِ الرَّحْمٰنِ الرَّحِيْمِ ۝ اَلْحَمْدُ لِلّٰهِ رَبِّ الْعٰلَمِيْنَ",
        roman = "Bismillahir-rahmanir-rahim. Alhamdu lillahi rabbil-'alamin…",
        detailsRes = R.string.salat_step4_details),
    SalatStep(5, R.string.salat_step5_title, ObType.RUKUN, R.string.salat_step5_desc,
        arabic = "سُبْحَانَ رَبِّيَ الْعَظِيْمِ وَبِحَمْدِهِ", roman = "Subhana rabbiyal-'azimi wa bihamdih",
        meaningRes = R.string.salat_step5_meaning, noteRes = R.string.salat_step5_note, detailsRes = R.string.salat_step5_details),
    SalatStep(6, R.string.salat_step6_title, ObType.RUKUN, R.string.salat_step6_desc,
        arabic = "سَمِعَ اللّٰهُ لِمَنْ حَمِدَهُ ۝ رَبَّنَا لَكَ الْحَمْدُ", roman = "Sami'allahu liman hamidah. Rabbana lakal-hamd",
        meaningRes = R.string.salat_step6_meaning, detailsRes = R.string.salat_step6_details),
    SalatStep(7, R.string.salat_step7_title, ObType.RUKUN, R.string.salat_step7_desc,
        arabic = "سُبْحَانَ رَبِّيَ الْأَعْلَى وَبِحَمْدِهِ", roman = "Subhana rabbiyal-a'la wa bihamdih",
        meaningRes = R.string.salat_step7_meaning, noteRes = R.string.salat_step7_note, pillRes = R.string.salat_step7_pill,
        detailsRes = R.string.salat_step7_details),
    SalatStep(8, R.string.salat_step8_title, ObType.RUKUN, R.string.salat_step8_desc,
        arabic = "رَبِّ اغْفِرْ لِيْ وَارْحَمْنِيْ وَاجْبُرْنِيْ وَارْفَعْنِيْ وَارْزُقْنِيْ وَاهْدِنِيْ وَعَافِنِيْ وَاعْفُ عَنِّيْ",
        roman = "Rabbighfir li, warhamni, wajburni, warfa'ni, warzuqni, wahdini, wa 'afini, wa'fu 'anni",
        meaningRes = R.string.salat_step8_meaning, noteRes = R.string.salat_step8_note, detailsRes = R.string.salat_step8_details),
    SalatStep(9, R.string.salat_step9_title, ObType.RUKUN, R.string.salat_step9_desc,
        arabic = "سُبْحَانَ رَبِّيَ الْأَعْلَى وَبِحَمْدِهِ", roman = "Subhana rabbiyal-a'la wa bihamdih",
        meaningRes = R.string.salat_step9_meaning, detailsRes = R.string.salat_step9_details),
    SalatStep(10, R.string.salat_step10_title, ObType.SUNNAH, R.string.salat_step10_desc,
        arabic = "التَّحِيَّاتُ الْمُبَارَكَاتُ الصَّلَوَاتُ الطَّيِّبَاتُ لِلّٰهِ", roman = "At-tahiyyatul-mubarakatus-salawatut-tayyibatu lillah…",
        meaningRes = R.string.salat_step10_meaning, detailsRes = R.string.salat_step10_details),
    SalatStep(11, R.string.salat_step11_title, ObType.RUKUN, R.string.salat_step11_desc,
        arabic = "أَشْهَدُ أَنْ لَا إِلٰهَ إِلَّا اللّٰهُ وَأَشْهَدُ أَنَّ مُحَمَّدًا رَسُوْلُ اللّٰهِ",
        roman = "Ashhadu an la ilaha illallah, wa ashhadu anna Muhammadan rasulullah",
        meaningRes = R.string.salat_step11_meaning, noteRes = R.string.salat_step11_note, pillRes = R.string.salat_step11_pill,
        detailsRes = R.string.salat_step11_details),
    SalatStep(12, R.string.salat_step12_title, ObType.RUKUN, R.string.salat_step12_desc,
        arabic = "اللّٰهُمَّ صَلِّ عَلَى مُحَمَّدٍ وَعَلَى آلِ مُحَمَّدٍ", roman = "Allahumma salli 'ala Muhammad, wa 'ala ali Muhammad",
        meaningRes = R.string.salat_step12_meaning, pillRes = R.string.salat_step12_pill, detailsRes = R.string.salat_step12_details),
    SalatStep(13, R.string.salat_step13_title, ObType.RUKUN, R.string.salat_step13_desc,
        arabic = "السَّلَامُ عَلَيْكُمْ وَرَحْمَةُ اللّٰهِ", roman = "Assalamu 'alaikum wa rahmatullah",
        meaningRes = R.string.salat_step13_meaning, detailsRes = R.string.salat_step13_details),
)
