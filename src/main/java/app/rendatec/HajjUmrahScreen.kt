package app.rendatec

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.rendatec.ui.theme.ThemeMuted

/**
 * Hajj and Umrah guide: the rites of both, in order, as one list of section headers and step cards.
 * Tapping a step opens its details; back (or the arrow) returns to the list.
 */
@Composable
fun HajjUmrahScreen(onBack: () -> Unit) {
    val c = LocalAppColors.current
    val items = remember { hajjUmrahItems }
    val selectedStep = remember { mutableStateOf<PilgrimStep?>(null) }
    val step = selectedStep.value
    BackHandler { if (selectedStep.value != null) selectedStep.value = null else onBack() }

    Column(Modifier.fillMaxSize().background(c.pageBg).statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { if (selectedStep.value != null) selectedStep.value = null else onBack() }) {
                Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = c.bodyText)
            }
            Text(step?.title ?: "Hajj & Umrah Guide", color = c.bodyText, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
        }
        if (step != null) {
            PilgrimStepDetail(step)
        } else {
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
                items(
                    items.size,
                    key = HajjUmrahItemKey({ item -> item.listKey() }, items),
                    contentType = HajjUmrahItemContentType(HajjUmrahNoContentType, items),
                ) { HajjUmrahItemContent(items, it, selectedStep) }
            }
        }
    }
}

private fun ListItem.listKey(): Any = when (this) {
    is ListItem.Header -> "header_$title"
    is ListItem.Step -> "step_${step.num}_${step.title}"
}

private fun Ob.label(): String = when (this) {
    Ob.NIYYAH -> "Niyyah"
    Ob.RUKUN -> "Rukun"
    Ob.WAJIB -> "Wajib"
    Ob.SUNNAH -> "Sunnah"
}

private fun Ob.color(): Color = when (this) {
    Ob.NIYYAH -> Color(0xFF6A4FB3)
    Ob.RUKUN -> BrandDeepTeal
    Ob.WAJIB -> Color(0xFFC0392B)
    Ob.SUNNAH -> Color(0xFF2E7D32)
}

@Composable
private fun ObBadge(ob: Ob) {
    Text(
        ob.label().uppercase(),
        Modifier.background(ob.color().copy(alpha = 0.14f), RoundedCornerShape(6.dp)).padding(horizontal = 8.dp, vertical = 2.dp),
        color = ob.color(), fontSize = 10.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.5.sp,
    )
}

@Composable
private fun StepPill(text: String, amber: Boolean) {
    val color = if (amber) Color(0xFFB8740A) else BrandDeepTeal
    Text(
        text,
        Modifier.background(if (amber) Color(0xFFFFF1D6) else BrandBrightAqua.copy(alpha = 0.15f), RoundedCornerShape(50)).padding(horizontal = 10.dp, vertical = 3.dp),
        color = color, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
    )
}

@Composable
internal fun SectionHeaderCard(header: ListItem.Header) {
    Column(
        Modifier.fillMaxWidth().padding(top = 12.dp, bottom = 10.dp)
            .background(BrandDeepTeal, RoundedCornerShape(14.dp)).padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        Text(header.title, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
        if (header.subtitle.isNotEmpty()) {
            Text(header.subtitle, color = Color.White.copy(alpha = 0.8f), fontSize = 12.sp)
        }
    }
}

/** A guide step's card: its number in a circle beside [content]; a tap opens the step. */
@Composable
internal fun NumberedStepCard(num: Int, onClick: () -> Unit, spacing: Dp, content: @Composable ColumnScope.() -> Unit) {
    val c = LocalAppColors.current
    Row(
        Modifier.fillMaxWidth().background(c.cardBg, RoundedCornerShape(14.dp))
            .border(1.dp, c.glassCardBorder, RoundedCornerShape(14.dp)).clickable(onClick = onClick).padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Box(Modifier.size(30.dp).background(BrandBrightAqua, CircleShape), contentAlignment = Alignment.Center) {
            Text("$num", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(spacing), content = content)
    }
}

/** A guide's amber note. */
@Composable
internal fun GuideNoteBox(text: String) {
    Text(text, Modifier.fillMaxWidth().background(Color(0xFFFFF3E0), RoundedCornerShape(8.dp)).padding(10.dp), color = Color(0xFFB85C00), fontSize = 12.sp)
}

@Composable
internal fun PilgrimStepCard(step: PilgrimStep, onClick: () -> Unit) {
    val c = LocalAppColors.current
    NumberedStepCard(step.num, onClick, 4.dp) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(step.title, Modifier.weight(1f, fill = false), color = c.bodyText, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            ObBadge(step.ob)
        }
        Text(step.desc, color = c.subtleText, fontSize = 12.sp, lineHeight = 16.sp)
        step.pill?.let { StepPill(it, step.pillAmber) }
        val place = listOfNotNull(step.location?.let { "\uD83D\uDCCD $it" }, step.date?.let { "\uD83D\uDCC5 $it" })
        if (place.isNotEmpty()) Text(place.joinToString("   "), color = ThemeMuted, fontSize = 11.sp)
    }
}

@Composable
private fun PilgrimStepDetail(step: PilgrimStep) {
    val c = LocalAppColors.current
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Step ${step.num}", color = ThemeMuted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            ObBadge(step.ob)
        }
        Text(step.desc, color = c.bodyText, fontSize = 14.sp)
        if (step.arabic != null) {
            Column(
                Modifier.fillMaxWidth().background(c.surface, RoundedCornerShape(12.dp)).padding(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(step.arabic, color = BrandDeepTeal, fontSize = 22.sp, fontFamily = FontFamily.Serif, textAlign = TextAlign.Center)
                step.roman?.let { Text(it, color = c.subtleText, fontSize = 13.sp, textAlign = TextAlign.Center) }
            }
        }
        step.pill?.let { StepPill(it, step.pillAmber) }
        step.location?.let { Text("\uD83D\uDCCD $it", color = c.bodyText, fontSize = 13.sp) }
        step.date?.let { Text("\uD83D\uDCC5 $it", color = c.bodyText, fontSize = 13.sp) }
        step.note?.let { GuideNoteBox(it) }
        if (step.details.isNotEmpty()) Text(step.details, color = c.bodyText, fontSize = 14.sp, lineHeight = 20.sp)
        Spacer(Modifier.height(24.dp))
    }
}

private val hajjUmrahItems: List<ListItem> = listOf(
    ListItem.Header("Umrah", "The lesser pilgrimage, open all year"),
    ListItem.Step(PilgrimStep(
        1, "Ihram for Umrah", "Enter the state of ihram at the miqat with the intention of Umrah.", Ob.NIYYAH,
        arabic = "لَبَّيْكَ اللَّهُمَّ عُمْرَةً", roman = "Labbaika Allahumma 'umrah",
        pill = "Recite the talbiyah from here on", location = "Miqat",
        note = "From this moment the rules of ihram apply: no perfume, no cutting hair or nails, no hunting, no marital relations; men do not cover the head or wear sewn clothes.",
        details = "Bathe, trim nails and hair beforehand if you wish, and put on the ihram garments: two plain white sheets for men, modest everyday clothes for women. Pray two rakaat of sunnah if it is not a disliked time. At the miqat, or before crossing it, make the intention in your heart and say it aloud, then begin the talbiyah: \"Labbaik Allahumma labbaik, labbaika la sharika laka labbaik, innal-hamda wan-ni'mata laka wal-mulk, la sharika lak.\" Keep repeating it until you begin tawaf.",
    )),
    ListItem.Step(PilgrimStep(
        2, "Tawaf of Umrah", "Walk seven circuits around the Kaaba, starting and ending at the Black Stone.", Ob.RUKUN,
        arabic = "بِسْمِ اللَّهِ وَاللَّهُ أَكْبَرُ", roman = "Bismillahi wallahu akbar",
        pill = "7 circuits, Kaaba on your left", location = "Masjid al-Haram",
        note = "You must be in wudhu for tawaf. If it breaks, renew it and continue from where you stopped.",
        details = "Face the Black Stone, raise your right hand towards it and say \"Bismillahi wallahu akbar\", then walk anticlockwise so the Kaaba stays on your left. Men uncover the right shoulder (idtiba') and walk briskly in the first three circuits (raml). Between the Yemeni Corner and the Black Stone it is sunnah to say \"Rabbana atina fid-dunya hasanah, wa fil-akhirati hasanah, wa qina 'adhaban-nar.\" Make any other du'a you like in your own words.",
    )),
    ListItem.Step(PilgrimStep(
        3, "Prayer behind Maqam Ibrahim", "Pray two rakaat after tawaf, behind the Station of Ibrahim if you can.", Ob.SUNNAH,
        location = "Maqam Ibrahim",
        details = "After the seventh circuit, cover the right shoulder again and pray two short rakaat behind Maqam Ibrahim, or anywhere in the mosque if it is crowded. It is sunnah to recite Surah al-Kafirun in the first rakaat and Surah al-Ikhlas in the second. Then drink Zamzam water and make du'a.",
    )),
    ListItem.Step(PilgrimStep(
        4, "Sa'i of Umrah", "Walk seven times between the hills of Safa and Marwah, starting at Safa.", Ob.RUKUN,
        arabic = "إِنَّ الصَّفَا وَالْمَرْوَةَ مِنْ شَعَائِرِ اللَّهِ", roman = "Innas-safa wal-marwata min sha'a'irillah",
        pill = "7 lengths: Safa to Marwah is one", location = "Mas'a, between Safa and Marwah",
        details = "Climb Safa, face the Kaaba, recite the verse and praise Allah, then walk to Marwah: that is one length, and back to Safa is the second. Finish at Marwah after the seventh. Men hurry between the green lights. Wudhu is recommended but not required for sa'i.",
    )),
    ListItem.Step(PilgrimStep(
        5, "Tahallul of Umrah", "Shave or trim the hair to leave the state of ihram.", Ob.RUKUN,
        pill = "Ends ihram", pillAmber = true,
        note = "Women trim only a fingertip's length from the end of their hair.",
        details = "Men shave the whole head, which is best, or shorten the hair evenly; women cut about a fingertip's length. With this your Umrah is complete and every restriction of ihram is lifted.",
    )),
    ListItem.Header("Hajj", "8 to 13 Dhul Hijjah"),
    ListItem.Step(PilgrimStep(
        1, "Ihram for Hajj", "Enter ihram with the intention of Hajj, from your lodging in Makkah or at the miqat.", Ob.NIYYAH,
        arabic = "لَبَّيْكَ اللَّهُمَّ حَجًّا", roman = "Labbaika Allahumma hajjan",
        pill = "Talbiyah until the stoning on the 10th", date = "8 Dhul Hijjah",
        details = "Prepare as for Umrah: bathe, put on the ihram garments and make the intention for Hajj. Those doing Hajj tamattu' put on ihram in Makkah on the 8th; those doing ifrad or qiran are already in ihram from the miqat. Recite the talbiyah often.",
    )),
    ListItem.Step(PilgrimStep(
        2, "Day of Tarwiyah in Mina", "Go to Mina and pray Dhuhr, Asr, Maghrib, Isha and the next Fajr there.", Ob.SUNNAH,
        location = "Mina", date = "8 Dhul Hijjah",
        details = "Spend the day and night in Mina, praying each prayer in its own time; the four-rakaat prayers may be shortened to two. Keep busy with talbiyah, dhikr and du'a, and set out for Arafah after sunrise on the 9th.",
    )),
    ListItem.Step(PilgrimStep(
        3, "Wuquf at Arafah", "Stand (be present) at Arafah between noon of the 9th and dawn of the 10th.", Ob.RUKUN,
        arabic = "لَا إِلَهَ إِلَّا اللَّهُ وَحْدَهُ لَا شَرِيكَ لَهُ", roman = "La ilaha illallahu wahdahu la sharika lah",
        pill = "Hajj is Arafah: missing it means missing Hajj", pillAmber = true,
        location = "Arafah", date = "9 Dhul Hijjah",
        details = "After Dhuhr and Asr, prayed together and shortened, spend the afternoon in remembrance, reciting the Quran, seeking forgiveness and asking Allah for everything you need. Being anywhere within the bounds of Arafah for a moment in this time fulfils the pillar; it is sunnah to stay until sunset and only then leave for Muzdalifah.",
    )),
    ListItem.Step(PilgrimStep(
        4, "Night at Muzdalifah", "Stop at Muzdalifah after sunset, pray Maghrib and Isha together and rest there.", Ob.WAJIB,
        pill = "Collect pebbles for the stoning", location = "Muzdalifah", date = "Night of 10 Dhul Hijjah",
        note = "Being at Muzdalifah for some time after midnight is required; the weak and elderly may leave after midnight.",
        details = "Pray Maghrib and Isha together on arrival. Gather small pebbles, about the size of a chickpea: seven for the 10th and twenty-one for each day in Mina after it. Pray Fajr early and make du'a until the sky brightens before moving on to Mina.",
    )),
    ListItem.Step(PilgrimStep(
        5, "Stoning of Jamrah al-Aqabah", "Throw seven pebbles at the large pillar, saying takbir with each.", Ob.WAJIB,
        arabic = "بِسْمِ اللَّهِ وَاللَّهُ أَكْبَرُ", roman = "Bismillahi wallahu akbar",
        location = "Mina, Jamrah al-Aqabah", date = "10 Dhul Hijjah",
        details = "Stop the talbiyah as you begin. Throw the seven pebbles one at a time, each hitting the basin around the pillar, saying \"Allahu akbar\" with each throw. Only the large Jamrah is stoned on this day.",
    )),
    ListItem.Step(PilgrimStep(
        6, "Sacrifice (hady)", "Offer an animal in sacrifice, as required for Hajj tamattu' and qiran.", Ob.WAJIB,
        location = "Mina or Makkah", date = "10 to 13 Dhul Hijjah",
        note = "Most pilgrims buy a sacrifice voucher in advance; it is carried out on their behalf.",
        details = "A sheep or goat, or a share in a camel or cow, is slaughtered and its meat given to the poor. Whoever cannot afford it fasts ten days instead: three during Hajj and seven after returning home.",
    )),
    ListItem.Step(PilgrimStep(
        7, "Shaving or trimming", "Shave or shorten the hair: the first release from ihram (tahallul awal).", Ob.RUKUN,
        pill = "First release from ihram", pillAmber = true, date = "10 Dhul Hijjah",
        details = "After doing two of the three acts of the day (stoning, shaving or trimming, tawaf al-ifadah), everything forbidden by ihram becomes permitted except marital relations. Men shave or trim, women cut a fingertip's length.",
    )),
    ListItem.Step(PilgrimStep(
        8, "Tawaf al-Ifadah", "Go to Makkah and walk the seven circuits of the main tawaf of Hajj.", Ob.RUKUN,
        location = "Masjid al-Haram", date = "From 10 Dhul Hijjah",
        note = "Tawaf al-Ifadah can be delayed past the 10th, but Hajj is not complete until it is done.",
        details = "This tawaf is done in the same way as the tawaf of Umrah, without idtiba' or raml, followed by two rakaat. Once all three acts of the 10th are done, every restriction of ihram is lifted (tahallul thani).",
    )),
    ListItem.Step(PilgrimStep(
        9, "Sa'i of Hajj", "Walk between Safa and Marwah seven times, as in Umrah.", Ob.RUKUN,
        location = "Mas'a, between Safa and Marwah", date = "After tawaf al-ifadah",
        details = "Pilgrims doing tamattu' perform sa'i after tawaf al-ifadah. Those doing ifrad or qiran who already did sa'i after their arrival tawaf do not repeat it.",
    )),
    ListItem.Step(PilgrimStep(
        10, "Days in Mina and stoning the three Jamrat", "Spend the nights in Mina and stone all three pillars each day after noon.", Ob.WAJIB,
        pill = "7 pebbles at each pillar, small to large", location = "Mina", date = "11 to 13 Dhul Hijjah",
        note = "You may leave after stoning on the 12th if you go before sunset; otherwise stay and stone on the 13th.",
        details = "Each day after noon, stone the small Jamrah, then the middle one, then Jamrah al-Aqabah, seven pebbles each with takbir. After the first two, step aside, face the qibla and make a long du'a. Spend most of each night within Mina.",
    )),
    ListItem.Step(PilgrimStep(
        11, "Farewell tawaf (tawaf al-wada')", "Walk a last tawaf around the Kaaba just before leaving Makkah.", Ob.WAJIB,
        location = "Masjid al-Haram", date = "Before leaving Makkah",
        note = "Women in menses are excused from the farewell tawaf.",
        details = "Make this tawaf your last act in Makkah, followed by two rakaat and du'a. Then leave for home, asking Allah to accept your Hajj.",
    )),
)
