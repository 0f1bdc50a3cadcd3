/*
 * Shows a fixed list of licensed travel operators as a scrollable screen of tappable cards, each
 * opening that operator's website in an external app. The top-level list feeds both the operator
 * count in the section label and one card per entry. The main screen composable lays out a header,
 * a gradient banner, that list and a warning footer in a single LazyColumn. It also holds two
 * local flags that can swap the whole screen for an auth or profile screen. Each card tap first
 * logs an analytics event with the operator's fields and then fires an ACTION_VIEW intent.
 */
package app.rendatec

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import com.google.firebase.analytics.logEvent

// 2026 (1447H) operator list
val pjhOperators2026 = listOf(
    PjhOperator(1,  "Al Balad Travel & Tours Sdn Bhd",         "https://albaladtravel.com.my",        "7596", "02/1447H"),
    PjhOperator(2,  "Alam Shah Travel & Tours Sdn Bhd",        "https://alamshahtravel.com",          "8511", "03/1447H"),
    PjhOperator(3,  "Amani Travel Sdn Bhd",                    "https://amanitravel.com.my",          "8522", "04/1447H"),
    PjhOperator(4,  "Andalusia Travel & Tours Sdn Bhd",       "https://andalusia2u.com",             "1050", "05/1447H"),
    PjhOperator(5,  "Az Safir Travel And Tours Sdn Bhd",       "https://azsafirtraveltours.com",      "8060", "06/1447H"),
    PjhOperator(6,  "Az Zuha Group Travel & Tours Sdn Bhd",    "https://azzuhatravel.com",            "6839", "07/1447H"),
    PjhOperator(7,  "Busyra Holidays Sdn Bhd",                 "https://busyraholidays.com",          "8288", "08/1447H"),
    PjhOperator(8,  "CS Holidays Sdn Bhd",                     "https://csholidays.my",               "3131", "09/1447H"),
    PjhOperator(9,  "Eiman Travel & Tours Sdn Bhd",            "https://eimantravel.com.my",          "7571", "10/1447H"),
    PjhOperator(10, "Felda Travel Sdn Bhd",                    "https://feldatravel.com.my",          "0399", "11/1447H"),
    PjhOperator(11, "Gemilang Travel And Tours Sdn Bhd",       "https://gemilangtravel.com.my",       "0296", "12/1447H"),
    PjhOperator(12, "Harmony Excellence Holidays Sdn Bhd",     "https://umrahharmony.com",            "7118", "13/1447H"),
    PjhOperator(13, "In Saff Travel And Tours Sdn Bhd",        "https://insafftravel.com.my",         "8448", "14/1447H"),
    PjhOperator(14, "Irkaz Travel & Tours Sdn Bhd",            "https://irkaztravel.com",             "8732", "15/1447H"),
    PjhOperator(15, "JAD Travel & Tours (M) Sdn Bhd",          "https://jadtravel.com.my",            "5377", "16/1447H"),
    PjhOperator(16, "Jay Ibrahim Travel & Tours Sdn Bhd",      "https://jayibrahimalislam.com",       "9321", "17/1447H"),
    PjhOperator(17, "Juara Travel & Tours Sdn Bhd",            "https://juaratravel.com.my",          "2819", "18/1447H"),
    PjhOperator(18, "Kembara Umrah Sdn Bhd",                   "https://kembaraumrah.my",             "7267", "19/1447H"),
    PjhOperator(19, "KRS Travel Sdn Bhd",                      "https://krstravel.com.my",            "3590", "20/1447H"),
    PjhOperator(20, "Mahabbaten Travel & Tours Sdn Bhd",       "https://mahabbaten.my",               "6607", "21/1447H"),
    PjhOperator(21, "MIMM Travel & Tours Sdn Bhd",             "https://mimmtravel.com",              "7265", "22/1447H"),
    PjhOperator(22, "Qashwa Travel Sdn Bhd",                   "https://qashwatravel.my",             "4987", "23/1447H"),
    PjhOperator(23, "Rayhar Travels Sdn Bhd",                  "https://rayhar.com",                  "1814", "24/1447H"),
    PjhOperator(24, "Rehlah International Travel & Tours Sdn Bhd", "https://rehlahinternational.com.my", "9703", "25/1447H"),
    PjhOperator(25, "Syarikat Pelancungan Yaskin Sdn Bhd",     "https://yaskin.my",                   "2259", "26/1447H"),
    PjhOperator(26, "KUJDT (Tiara Mass Travel & Tours Sdn Bhd)", "https://kujdt.my",                  "7826", "27/1447H"),
    PjhOperator(27, "TITIM Travel Sdn Bhd",                    "https://titim.com",                   "3509", "28/1447H"),
    PjhOperator(28, "Tri-D Travel & Tours Sdn Bhd",            "https://tri-dtravel.com",             "3720", "29/1447H"),
    PjhOperator(29, "Wira Saujana Travels & Tours Sdn Bhd",    "https://wirasaujana.com",             "0236", "30/1447H"),
    PjhOperator(30, "Zahafiz Travel & Tours Sdn Bhd",          "https://zahafiztravel.com",           "3557", "31/1447H"),
    PjhOperator(31, "Citra Travel & Tours Sdn Bhd",            "https://citratravel.com.my",          "1431", "32/1447H"),
    PjhOperator(32, "Glocal Travel & Tours Sdn Bhd",           "https://glocal.com.my",               "6917", "33/1447H"),
    PjhOperator(33, "MKM Ticketing Travel & Tours Sdn Bhd",    "https://mkm.my",                      "6666", "34/1447H"),
)

// MARK: - Licence number pill

@Composable
fun LicencePill(
    label: String,
    value: String,
    labelColor: Color,
    valueColor: Color,
    borderColor: Color,
    bgColor: Color
) {
    // Draws a small label/value chip. clip comes before background so the fill takes the rounded
    // shape, and the border is drawn with the same 4dp shape so its outline lines up with the
    // clipped fill. The horizontal padding is applied last, so it insets the two texts inside the
    // border rather than adding space outside it.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(4.dp))
            .background(bgColor)
            .border(0.5.dp, borderColor, RoundedCornerShape(4.dp))
            .padding(horizontal = 7.dp, vertical = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label is set 1sp smaller than the value and in a lighter weight, so the licence
        // number reads as the main content of the pill.
        Text(
            text = label,
            color = labelColor,
            fontSize = 9.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.3.sp
        )
        Text(
            text = value,
            color = valueColor,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

// MARK: - Badge

@Composable
fun PjhBadge(text: String, color: Color, borderColor: Color, bgColor: Color) {
    // Draws a single text in a rounded, bordered box. It uses the same
    // clip-then-background-then-border order as the licence pill, but with a 6dp corner, a 1dp
    // border and wider padding.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(bgColor)
            .border(1.dp, borderColor, RoundedCornerShape(6.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp)
    ) {
        Text(
            text = text,
            color = color,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.6.sp
        )
    }
}

// MARK: - Gradient header banner

@Composable
fun PjhHeaderBanner() {
    // Stacks two gradient backgrounds. The first is an opaque diagonal blend. The second is a
    // mostly transparent white sheen painted over it. In Compose's linearGradient, infinite
    // offsets resolve to the drawn area's bounds, so the first gradient runs corner to corner at
    // any size. The sheen spans the full width but only 160 pixels vertically, so it fades out
    // near the top whatever the banner's height.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.linearGradient(
                    colors = listOf(
                        Color(0xFF0E7E68),
                        BrandDeepTeal,
                        Color(0xFF041F15)
                    ),
                    start = Offset(0f, 0f),
                    end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)
                )
            )
            .background(
                Brush.linearGradient(
                    colors = listOf(
                        Color.White.copy(alpha = 0.13f),
                        Color.White.copy(alpha = 0.03f),
                        Color.Transparent
                    ),
                    start = Offset(0f, 0f),
                    end = Offset(Float.POSITIVE_INFINITY, 160f)
                )
            )
            .padding(horizontal = 20.dp, vertical = 20.dp)
    ) {
        // The outer column separates the title from the explanation block by 10dp. The nested
        // column keeps the two pill rows and the note 8dp apart.
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                text = "Trusted Umrah and Hajj Agencies",
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )

            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // MOTAC pill row
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This pill is built inline rather than with LicencePill because it holds only
                    // one text and no value. Its tints are tuned for the dark banner background.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(Color(0xFF1565C0).copy(alpha = 0.18f))
                            .border(0.5.dp, Color(0xFF82B4FF).copy(alpha = 0.5f), RoundedCornerShape(4.dp))
                            .padding(horizontal = 7.dp, vertical = 3.dp)
                    ) {
                        Text("MOTAC", color = Color(0xFFA8CCFF), fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                    // weight(1f) lets the description take the width left after the pill and wrap
                    // onto more lines. Without it, a long sentence could squeeze the pill.
                    Text(
                        text = "Travel agency operating licence from Malaysia's Ministry of Tourism, Arts & Culture.",
                        modifier = Modifier.weight(1f),
                        color = Color.White.copy(alpha = 0.80f),
                        fontSize = 11.sp,
                        lineHeight = 15.sp
                    )
                }

                // TH PJH pill row
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(BrandGlowAqua.copy(alpha = 0.15f))
                            .border(0.5.dp, BrandGlowAqua.copy(alpha = 0.45f), RoundedCornerShape(4.dp))
                            .padding(horizontal = 7.dp, vertical = 3.dp)
                    ) {
                        Text("TH PJH", color = BrandGlowAqua, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                    Text(
                        text = "Official Hajj operator licence number issued by Lembaga Tabung Haji Malaysia.",
                        modifier = Modifier.weight(1f),
                        color = Color.White.copy(alpha = 0.80f),
                        fontSize = 11.sp,
                        lineHeight = 15.sp
                    )
                }

                // Non-Malaysian note
                Text(
                    text = "ℹ️  Non-Malaysian pilgrims: TH PJH is a Malaysian government licence. Please contact the agency directly to check if they manage non-Malaysian pilgrims.",
                    color = Color.White.copy(alpha = 0.65f),
                    fontSize = 11.sp,
                    lineHeight = 16.sp
                )
            }
        }
    }
}

// MARK: - Operator row card

@Composable
fun PjhOperatorCard(operator: PjhOperator, appColors: AppColors, onClick: () -> Unit) {
    // These colours are recreated on each recomposition of the card. In each pair, the label and
    // value colours are the same, so a pill reads as one tinted block.
    val motacLabelColor  = Color(0xFF1976D2)
    val motacValueColor  = Color(0xFF1976D2)
    val motacBorder      = Color(0xFF1565C0).copy(alpha = 0.35f)
    val motacBg          = Color(0xFF1565C0).copy(alpha = 0.10f)
    val thPjhLabelColor  = BrandBrightAqua
    val thPjhValueColor  = BrandBrightAqua
    val thPjhBorder      = BrandDeepTeal.copy(alpha = 0.35f)
    val thPjhBg          = BrandDeepTeal.copy(alpha = 0.10f)

    // Because padding precedes clickable in the modifier chain, the 16dp side and 5dp vertical
    // margins fall outside the touch area. Only the visible card surface responds to taps.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 5.dp)
            .clickable { onClick() },
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = appColors.cardBg),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
        border = BorderStroke(0.5.dp, appColors.glassCardBorder)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Number badge
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(appColors.surface),
                contentAlignment = Alignment.Center
            ) {
                // The badge shows the operator's own number field, not its position in the list.
                // Reordering the list without renumbering would show numbers out of sequence.
                Text(
                    text = operator.number.toString(),
                    color = BrandDeepTeal,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // Name + licence numbers
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Long names are capped at two lines and cut with an ellipsis, so every card keeps
                // a bounded height beside the fixed-size badge and icon.
                Text(
                    text = operator.name,
                    color = appColors.bodyText,
                    fontSize = 13.5.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )

                // The row is left out entirely when both numbers are null. An empty row would
                // still count as a child of the spaced column and leave a stray 6dp gap under the
                // name.
                if (operator.motacNo != null || operator.thPjhNo != null) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Each pill appears only when its number is non-null. If one number is
                        // null, the other pill shows alone at the start of the row.
                        operator.motacNo?.let {
                            LicencePill("MOTAC", it, motacLabelColor, motacValueColor, motacBorder, motacBg)
                        }
                        operator.thPjhNo?.let {
                            LicencePill("TH PJH", it, thPjhLabelColor, thPjhValueColor, thPjhBorder, thPjhBg)
                        }
                    }
                }
            }

            // Open website icon
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(appColors.surface),
                contentAlignment = Alignment.Center
            ) {
                // The icon is only a visual cue. It has no click handler of its own, so a tap on
                // it is handled by the card's clickable.
                Icon(
                    imageVector = Icons.Default.OpenInBrowser,
                    contentDescription = "Open website",
                    modifier = Modifier.size(18.dp),
                    tint = BrandDeepTeal
                )
            }
        }
    }
}

// MARK: - Main screen

@Composable
fun PjhOperatorsScreen(onBackClick: () -> Unit = {}) {
    // The context is captured here for launching website intents. The colours come from the
    // composition local and are passed down explicitly to the card and footer.
    val context        = LocalContext.current
    val colors         = LocalAppColors.current
    val analytics      = Firebase.analytics
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner. The login and
    // avatar state shown here therefore reflect whatever other code updates on that same instance.
    val mainViewModel: RestaurantViewModel = viewModel()
    val isLoggedIn     by mainViewModel.isLoggedIn.collectAsState()
    val avatarUrl      by mainViewModel.avatarUrl.collectAsState()

    // Both flags live in remember, not rememberSaveable. They reset to false if this composable
    // leaves the composition or the activity is recreated.
    var showAuth    by remember { mutableStateOf(false) }
    var showProfile by remember { mutableStateOf(false) }

    // The auth check comes before the profile check. If both flags were true, the auth screen
    // would win.
    if (showAuth) {
        AuthScreen(
            onBack = { showAuth = false },
            onAuthSuccess = {
                showAuth = false
                mainViewModel.loadFavourites()
            }
        )
        // Returning early replaces the whole operator list with the auth screen. The list comes
        // back when the flag is cleared by either callback.
        return
    }

    if (showProfile) {
        // The profile screen's back callback hands back an avatar URL. That value is pushed into
        // the view model, which is where the header reads its avatarUrl state.
        ProfileScreen(
            onBack = { newAvatarUrl ->
                showProfile = false
                mainViewModel.updateAvatarUrl(newAvatarUrl)
            }
        )
        return
    }

    // navigationBarsPadding keeps the bottom of the list clear of the system navigation bar. The
    // extra 8dp bottom padding sits on top of that inset.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.pageBg)
            .navigationBarsPadding()
            .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 8.dp)
    ) {
        // ── App header with auth icon ─────────────────────────────────
        RendaTecHeader(
            isLoggedIn    = isLoggedIn,
            avatarUrl     = avatarUrl,
            onProfileClick = { if (isLoggedIn) showProfile = true else showAuth = true },
            onSettingsClick = LocalOnSettingsClick.current
        )

        // ── Screen title row ──────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // onBackClick defaults to an empty lambda, so in the preview or without a caller the
            // button does nothing.
            IconButton(onClick = onBackClick, modifier = Modifier.size(36.dp)) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Go back",
                    tint = BrandDeepTeal,
                    modifier = Modifier.size(20.dp)
                )
            }
            Spacer(modifier = Modifier.width(4.dp))
            Column {
                Text(
                    text = "Umrah and Hajj",
                    color = BrandDeepTeal,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "1447H / 2026  ·  Tabung Haji",
                    color = BrandBrightAqua,
                    fontSize = 11.sp
                )
            }
        }

        // The items appear in this order: banner, section label, one card per operator, then the
        // footer. fillMaxSize here takes only the height left below the two header rows, because
        // the parent Column measures those first.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 24.dp)
        ) {
            // Gradient header banner
            item { PjhHeaderBanner() }

            // Section label
            item {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(
                        text = "Licensed operators",
                        color = colors.bodyText,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(20.dp))
                            .background(BrandDeepTeal)
                            .padding(horizontal = 12.dp, vertical = 4.dp)
                    ) {
                        // The count comes from the list size, so with the 33 entries above it
                        // reads "33 operators" and follows any change to the list.
                        Text(
                            text = "${pjhOperators2026.size} operators",
                            color = Color.White,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }

            // The index is ignored and no key is given, so items are identified by position.
            // Reordering the list recomposes cards by slot rather than by operator.
            itemsIndexed(pjhOperators2026) { _, op ->
                PjhOperatorCard(
                    operator = op,
                    appColors = colors,
                    onClick = {
                        logPjhOperatorClick(analytics, op)
                        try {
                            // The analytics event is logged before this launch, so a click is
                            // recorded even when opening the link fails. Any exception, such as no
                            // app handling the URI, is swallowed, and the tap then has no visible
                            // effect.
                            context.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse(op.website))
                            )
                        } catch (_: Exception) { }
                    }
                )
            }

            item { PjhWarningFooter(colors) }
        }
    }

}

// MARK: - Scam warning footer

@Composable
fun PjhWarningFooter(appColors: AppColors) {
    // The first padding acts as an outer margin. clip, background and border then shape the
    // visible box, and the final 16dp padding insets the text inside the border.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 16.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(appColors.glassCardBg)
            .border(1.dp, appColors.glassCardBorder, RoundedCornerShape(12.dp))
            .padding(16.dp)
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                text = "⚠️  Hajj Scam Warning — Read Before You Book",
                color = BrandDeepTeal,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
            // This text states the operator count as a fixed number, unlike the section label,
            // which reads the list size. Adding or removing an entry means editing this sentence
            // as well.
            Text(
                text = "Only deal with the 33 agencies listed above. Every year, Malaysians lose their life savings to unlicensed operators selling fake hajj packages — often at suspiciously low prices. A legitimate PJH will always show both their MOTAC and Tabung Haji licence numbers. If they can't produce both — walk away.\n\nVerify at tabunghaji.gov.my/pengelola or call TH at 03-6207 1919.",
                color = appColors.subtleText,
                fontSize = 12.sp,
                lineHeight = 17.sp
            )
            // The source line reuses the subtle text colour at 65% alpha, so it reads as secondary
            // to the warning paragraph above.
            Text(
                text = "Source: Lembaga Tabung Haji — tabunghaji.gov.my/pengelola",
                color = appColors.subtleText.copy(alpha = 0.65f),
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

// Records which operator the user opened
private fun logPjhOperatorClick(analytics: FirebaseAnalytics, operator: PjhOperator) {
    // Missing licence numbers are sent as empty strings, so every event carries all five
    // parameters. The position is converted to Long because the analytics param builder takes
    // numeric values as Long or Double. For the first entry, that gives position 1.
    analytics.logEvent("pjh_operator_click") {
        param("operator_name", operator.name)
        param("pjh_number",    operator.thPjhNo ?: "")
        param("motac_number",  operator.motacNo ?: "")
        param("position",      operator.number.toLong())
        param("website",       operator.website)
    }
}

/**
 * The preview renders the full screen inside MaterialTheme with the default no-op back callback.
 * It therefore also runs viewModel() and the analytics lookup, not just the layout.
 */
@Preview(showBackground = true)
@Composable
fun PjhOperatorsScreenPreview() {
    MaterialTheme {
        PjhOperatorsScreen()
    }
}
