/*
 * Shows one restaurant as a bottom sheet over a dimmed scrim, with a pinned header row and a
 * scrolling body of sections built from DetailSection and DetailChip. A derived verified flag
 * picks between the certification details and a self-declared warning. Certifiers recognised by
 * certDialogStrings also get a how-it-works AlertDialog, whose confirm button logs an analytics
 * event and may open the certifier's reference URL. Favourite and sign-in state come from
 * RestaurantViewModel flows, while the problem report goes straight to a locally remembered
 * RestaurantRepository. Every outside intent (map, dialer, browser) is started through
 * startIntent, which ignores any failure to start an activity.
 */
package app.rendatec

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.rendatec.ui.theme.ThemeMuted
import kotlinx.coroutines.launch

/** Small rounded label, optionally led by an emoji icon or a coloured dot. */
@Composable
fun DetailChip(text: String, bg: Color, fg: Color, icon: String? = null, showDot: Boolean = false) {
    // RoundedCornerShape(50) is a percentage, so each corner is half the chip's height and the
    // chip is pill-shaped whatever its length.
    Row(
        modifier = Modifier.background(bg, RoundedCornerShape(50)).padding(horizontal = 8.dp, vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The dot is painted in the text colour fg, so it always matches the label beside it.
        if (showDot) Box(Modifier.size(6.dp).background(fg, CircleShape))
        // When both are set, the order is dot, then emoji icon, then text.
        if (icon != null) Text(icon, fontSize = 11.sp)
        Text(text, color = fg, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** The "how it works" dialog strings of each certification body that has one, by its cert_body key. */
private fun certDialogStrings(certBody: String?): List<Int>? = when (certBody?.uppercase()?.trim()) {
    "JAKIM" -> listOf(R.string.cert_jakim_title, R.string.cert_jakim_body, R.string.cert_jakim_step1, R.string.cert_jakim_step2, R.string.cert_jakim_button)
    "MUIS" -> listOf(R.string.cert_muis_title, R.string.cert_muis_body, R.string.cert_muis_step1, R.string.cert_muis_step2, R.string.cert_muis_button)
    "JHF" -> listOf(R.string.cert_jhf_title, R.string.cert_jhf_body, R.string.cert_jhf_step1, R.string.cert_jhf_step2, R.string.cert_jhf_button)
    "HMC" -> listOf(R.string.cert_hmc_title, R.string.cert_hmc_body, R.string.cert_hmc_step1, R.string.cert_hmc_step2, R.string.cert_hmc_button)
    "KHEU", "KHEU BRUNEI" -> listOf(R.string.cert_kheu_title, R.string.cert_kheu_body, R.string.cert_kheu_step1, R.string.cert_kheu_step2, R.string.cert_kheu_button)
    else -> null
}

/**
 * Detail sheet of one restaurant over the Halal tab: certification and tier, expiry, address with
 * directions, country, phone, website, hours, distance, favourite, the certifier's how-it-works
 * dialog and a problem report.
 */
@Composable
fun RestaurantDetailScreen(
    restaurant: Restaurant,
    viewModel: RestaurantViewModel,
    onDismiss: () -> Unit,
    onLoginRequired: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered without a key, so one repository instance lives as long as this composable stays
    // in the tree; only the report button uses it.
    val repository = remember { RestaurantRepository() }
    val isLoggedIn by viewModel.isLoggedIn.collectAsState()
    val favouriteIds by viewModel.favouriteIds.collectAsState()
    // Recomputed on every recomposition from the collected id set, so the favourite button label
    // flips as soon as the view model emits a set with or without this id.
    val isFavourite = restaurant.id in favouriteIds
    // Null, blank or any casing of "self_declared" counts as unverified; every other non-blank
    // tier counts as verified. For example "SELF_DECLARED" gives false, while any other non-blank
    // tier string gives true.
    val verified = !restaurant.verificationTier.isNullOrBlank() && restaurant.verificationTier.lowercase() != "self_declared"
    // Set by the how-it-works link and cleared by the dialog's dismiss request or either of its
    // buttons.
    var showCertDialog by remember { mutableStateOf(false) }
    // Keyed by restaurant id, so opening a different restaurant starts with an empty draft instead
    // of carrying over the previous one.
    var reportText by remember(restaurant.id) { mutableStateOf("") }
    // Also keyed by id, so a thank-you shown for one restaurant does not hide the report form of
    // the next.
    var reportSubmitted by remember(restaurant.id) { mutableStateOf(false) }
    // Null for an unrecognised or missing cert body; the body is uppercased and then trimmed, so "
    // muis " matches "MUIS". Both the link and the dialog check this for null.
    val certStrings = certDialogStrings(restaurant.certBody)

    // FLAG_ACTIVITY_NEW_TASK lets the start work even when the context is not an Activity. Any
    // exception, such as no installed app able to handle the intent, is caught and dropped, so the
    // tap simply does nothing.
    fun startIntent(intent: Intent) {
        try { context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) } catch (_: Exception) { }
    }

    // Children stack in order: scrim first, then the sheet on top of it.
    Box(modifier = Modifier.fillMaxSize()) {
        // Tapping the dimmed area dismisses the sheet; indication = null means the scrim shows no
        // ripple when tapped.
        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.4f))
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { onDismiss() }
        )
        // The sheet is bottom-aligned and fills 90% of the height, so the top tenth of the scrim
        // stays visible and tappable.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
            // One scroll state drives both the column's verticalScroll and aquaScrollbar, so the
            // bar tracks the real scroll position.
            val scrollState = rememberScrollState()
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.9f)
                    .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                    .background(MaterialTheme.colorScheme.surface)
                    .aquaScrollbar(scrollState, topPadding = 52.dp, bottomPadding = 32.dp)
            ) {
                // Drawn before the header row in the same Box, so the header paints over any
                // content scrolled beneath it.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(scrollState)
                        .padding(start = 20.dp, top = 52.dp, end = 28.dp, bottom = 32.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text(restaurant.name, fontSize = 20.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Only the first comma-separated cuisine is shown: "Thai, Seafood" gives
                        // "Thai". A null, empty or blank first entry shows no chip at all.
                        restaurant.cuisine?.split(",")?.firstOrNull()?.trim()?.takeIf { it.isNotBlank() }?.let {
                            DetailChip(it, MaterialTheme.colorScheme.surfaceVariant, MaterialTheme.colorScheme.onSurfaceVariant, icon = "🍽")
                        }
                        // The chip follows the same verified flag as the certification section
                        // below, so the two never disagree.
                        if (verified) DetailChip(stringResource(R.string.restaurant_detail_chip_verifiable), BrandDeepTeal.copy(alpha = 0.10f), BrandDeepTeal, showDot = true)
                        else DetailChip(stringResource(R.string.restaurant_detail_chip_self_declared), Color(0xFFFFF3E0), Color(0xFFE58A07), showDot = true)
                    }
                    // A null distance hides the line. Below 1 km the value is shown in whole
                    // metres, truncated (0.4567 gives 456). Otherwise it has one decimal, rounded
                    // by "%.1f" in the default locale (2.345 gives "2.3", or "2,3" where the
                    // locale uses a decimal comma).
                    viewModel.getDistanceKm(restaurant)?.let { km ->
                        Text(
                            if (km < 1.0) stringResource(R.string.restaurant_detail_distance_m_away, (km * 1000).toInt())
                            else stringResource(R.string.restaurant_detail_distance_km_away, "%.1f".format(km)),
                            color = ThemeMuted, fontSize = 13.sp
                        )
                    }

                    // Favourite: signed out, the row asks for sign-in instead.
                    if (isLoggedIn) {
                        // The view model does the toggle by id; the label updates through
                        // favouriteIds, not through local state.
                        OutlinedButton(onClick = { viewModel.toggleFavourite(restaurant.id) }) {
                            Text(stringResource(if (isFavourite) R.string.restaurant_detail_remove_favourite else R.string.restaurant_detail_add_favourite))
                        }
                    } else {
                        // Signed-out users get no favourite control, only this link, which hands
                        // control to the caller's onLoginRequired.
                        Row(modifier = Modifier.clickable { onLoginRequired() }) {
                            Text(
                                text = stringResource(R.string.restaurant_detail_signin_to_favourite),
                                color = BrandBrightAqua,
                                fontSize = 13.sp,
                            )
                        }
                    }

                    // The certification section is always shown: it holds either the certifier
                    // details or the self-declared warning.
                    DetailSection(stringResource(R.string.restaurant_detail_section_cert)) {
                        // Both conditions are needed. A verified tier with a blank cert body still
                        // falls through to the warning box, because there is no certifier to name.
                        if (verified && !restaurant.certBody.isNullOrBlank()) {
                            Text(stringResource(R.string.restaurant_detail_certified_by, restaurant.certBody), fontSize = 14.sp)
                            // The reference and the expiry date each show only when non-blank;
                            // neither is parsed, both are shown as stored.
                            restaurant.certReference?.takeIf { it.isNotBlank() }?.let { Text(it, fontSize = 13.sp, color = ThemeMuted) }
                            restaurant.expiryDate?.takeIf { it.isNotBlank() }?.let {
                                Text(stringResource(R.string.restaurant_detail_expires, it), fontSize = 13.sp, color = ThemeMuted)
                            }
                            // The how-it-works link appears only for certifiers with dialog
                            // strings, so showCertDialog is never set for an unknown body.
                            if (certStrings != null) {
                                Text(
                                    stringResource(R.string.cert_dialog_how_it_works),
                                    color = BrandBrightAqua, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                                    modifier = Modifier.clickable { showCertDialog = true }
                                )
                            }
                        } else {
                            Column(
                                modifier = Modifier.fillMaxWidth().background(Color(0xFFFFF3E0), RoundedCornerShape(10.dp)).padding(12.dp),
                                verticalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                Text(stringResource(R.string.restaurant_detail_self_declared_warning_title), fontWeight = FontWeight.SemiBold, fontSize = 14.sp, color = Color(0xFFB36B00))
                                Text(stringResource(R.string.restaurant_detail_self_declared_warning_body), fontSize = 13.sp, color = Color(0xFF444444))
                            }
                        }
                    }

                    // The whole address section is omitted when the address is null or blank.
                    restaurant.address?.takeIf { it.isNotBlank() }?.let { address ->
                        DetailSection(stringResource(R.string.restaurant_detail_section_address)) {
                            Text(address, fontSize = 14.sp)
                            // Directions need both coordinates; an address without them shows as
                            // text only.
                            if (restaurant.lat != null && restaurant.lng != null) {
                                Text(
                                    stringResource(R.string.restaurant_detail_directions),
                                    color = BrandBrightAqua, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                                    modifier = Modifier.clickable {
                                        // Builds a geo URI that centres on the point and labels
                                        // the pin with the encoded name. For example lat 3.1, lng
                                        // 101.7 and name "Cafe & Bar" give
                                        // geo:3.1,101.7?q=3.1,101.7(Cafe%20%26%20Bar).
                                        startIntent(Intent(Intent.ACTION_VIEW, Uri.parse("geo:${restaurant.lat},${restaurant.lng}?q=${restaurant.lat},${restaurant.lng}(${Uri.encode(restaurant.name)})")))
                                    }
                                )
                            }
                        }
                    }
                    restaurant.country?.takeIf { it.isNotBlank() }?.let {
                        DetailSection(stringResource(R.string.restaurant_detail_section_country)) { Text(it, fontSize = 14.sp) }
                    }
                    // Unlike the other contact sections, phone always appears, falling back to an
                    // "unavailable" message.
                    DetailSection(stringResource(R.string.restaurant_detail_section_phone)) {
                        val phone = restaurant.phone?.takeIf { it.isNotBlank() }
                        if (phone != null) {
                            // ACTION_DIAL only opens the dialer with the number filled in and
                            // places no call, so no call permission is needed.
                            Text(phone, fontSize = 14.sp, color = BrandDeepTeal, modifier = Modifier.clickable { startIntent(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))) })
                        } else {
                            Text(stringResource(R.string.restaurant_detail_phone_unavailable), fontSize = 14.sp, color = ThemeMuted)
                        }
                    }
                    restaurant.website?.takeIf { it.isNotBlank() }?.let { site ->
                        DetailSection(stringResource(R.string.restaurant_detail_section_website)) {
                            Text(site, fontSize = 14.sp, color = BrandDeepTeal, modifier = Modifier.clickable {
                                startIntent(Intent(Intent.ACTION_VIEW, Uri.parse(if (site.startsWith("http")) site else "https://$site")))
                            })
                        }
                    }
                    restaurant.openingHours?.takeIf { it.isNotBlank() }?.let {
                        DetailSection(stringResource(R.string.restaurant_detail_section_hours)) { Text(it, fontSize = 14.sp) }
                    }

                    // The report form is always shown and is replaced by a thank-you line once a
                    // submission succeeds.
                    DetailSection(stringResource(R.string.restaurant_detail_section_report)) {
                        if (reportSubmitted) {
                            Text(stringResource(R.string.restaurant_detail_report_submitted), fontSize = 13.sp, color = BrandDeepTeal)
                        } else {
                            OutlinedTextField(
                                value = reportText,
                                onValueChange = { reportText = it },
                                placeholder = {
                                    Text(
                                        text = stringResource(R.string.restaurant_detail_report_placeholder),
                                        fontSize = 12.sp,
                                    )
                                },
                                modifier = Modifier.fillMaxWidth()
                            )
                            Button(
                                onClick = {
                                    scope.launch {
                                        // The text is trimmed before sending. Only a true result
                                        // switches to the thank-you line; a false result leaves
                                        // the draft in place so the user can try again. The button
                                        // is enabled only for non-blank text, so whitespace-only
                                        // drafts cannot be sent.
                                        if (repository.submitReport(restaurant.id, restaurant.name, reportText.trim())) reportSubmitted = true
                                    }
                                },
                                enabled = reportText.isNotBlank(),
                                colors = ButtonDefaults.buttonColors(containerColor = BrandDeepTeal)
                            ) {
                                // No content description: the text beside the icon already names the
                                // action, so the icon stays decorative for screen readers.
                                Icon(imageVector = Icons.Default.Flag, contentDescription = null, modifier = Modifier.size(15.dp))
                                // This gap separates the decorative flag icon from the button
                                // label.
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    text = stringResource(R.string.restaurant_detail_report_submit),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            }
                        }
                    }
                }

                // Header row over the scrolling body: title and close button.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surface)
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    // The header sits outside the scrolling column, so the title and close button
                    // stay pinned while the body scrolls.
                    Text(stringResource(R.string.restaurant_detail_sheet_title), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    // The round close button calls the same onDismiss as the scrim.
                    Box(
                        modifier = Modifier
                            .size(22.dp)
                            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.9f), RoundedCornerShape(50))
                            .clickable { onDismiss() },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(Icons.Default.Close, contentDescription = stringResource(R.string.restaurant_detail_close_desc), tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(13.dp))
                    }
                }
            }
        }
    }

    // The dialog is composed outside the sheet's Box and shows only when the flag is set and the
    // certifier has strings.
    if (showCertDialog && certStrings != null) {
        // The destructuring relies on the fixed order title, body, step1, step2, button; every
        // list in certDialogStrings has exactly these five entries.
        val (title, body, step1, step2, button) = certStrings
        // The confirm button logs the click with the cert body (empty when null) and the
        // restaurant id. It then opens certReferenceUrl only when that is non-blank, and closes
        // the dialog in either case.
        AlertDialog(
            onDismissRequest = { showCertDialog = false },
            title = { Text(stringResource(title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(stringResource(body), fontSize = 14.sp)
                    Text(stringResource(step1), fontSize = 13.sp)
                    Text(stringResource(step2), fontSize = 13.sp)
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    FirebaseAnalyticsHelper.logHalalCertLinkClicked(restaurant.certBody.orEmpty(), restaurant.id.toString())
                    restaurant.certReferenceUrl?.takeIf { it.isNotBlank() }?.let { startIntent(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
                    showCertDialog = false
                }) { Text(stringResource(button)) }
            },
            dismissButton = {
                TextButton(onClick = { showCertDialog = false }) {
                    // Colour comes from the theme's onSurface, so it follows whichever colour
                    // scheme is active.
                    Text(
                        text = stringResource(R.string.cert_dialog_cancel),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 15.sp,
                    )
                }
            }
        )
    }
}

/**
 * Section block: the title is turned into a small uppercase muted caption, with the given content
 * stacked 4dp below it.
 */
@Composable
private fun DetailSection(title: String, content: @Composable () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Kotlin's uppercase() is locale-invariant, so captions uppercase the same way whatever
        // the device language.
        Text(title.uppercase(), fontSize = 10.sp, fontWeight = FontWeight.Bold, color = ThemeMuted, letterSpacing = 0.8.sp)
        content()
    }
}
