/*
 * Renders the settings screen as a header row above a LazyColumn of labelled groups, with a system
 * back handler and the back icon both calling onDismiss. Dark mode and the master notification
 * switch are hoisted: the caller passes their values in and must feed toggles back through the
 * callbacks. The takbeer and adhan choices are read from AdhanPreferenceManager into local state
 * and re-read after every write, so the rows mirror what is stored. Turning notifications on goes
 * through a runtime permission request on newer Android versions; a refusal opens a dialog
 * pointing to system notification settings.
 */
package app.rendatec

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Full-screen settings: appearance, language, notifications (master switch through
 * NotificationMasterHelper, takbeer or adhan through AdhanPreferenceManager), support, feedback and
 * legal rows. The labels come from SettingsSheetSingletons.
 */
@Composable
fun SettingsSheet(
    notifEnabled: Boolean,
    darkMode: Boolean,
    onDismiss: () -> Unit,
    onFeedback: () -> Unit,
    onNotifToggle: (Boolean) -> Unit,
    onDarkModeToggle: (Boolean) -> Unit,
    onSupport: () -> Unit
) {
    val context = LocalContext.current
    val colors = LocalAppColors.current
    // These three flags are local to the sheet: the language picker, the blocked-notifications
    // dialog and the expanded legal links.
    var showLanguagePicker by remember { mutableStateOf(false) }
    var showBlocked by remember { mutableStateOf(false) }
    var showLegal by remember { mutableStateOf(false) }
    // Read only at first composition, since remember has no key; after that every row handler
    // refreshes them by reading the stored values back.
    var takbeerOn by remember { mutableStateOf(AdhanPreferenceManager.getTakbeerEnabled(context)) }
    var adhanOn by remember { mutableStateOf(AdhanPreferenceManager.getAdhanEnabled(context)) }

    // Applies the master switch through NotificationMasterHelper, then re-reads both sound flags
    // so the rows show what is stored afterwards, and finally tells the caller, which owns
    // notifEnabled.
    fun setNotifications(on: Boolean) {
        if (on) NotificationMasterHelper.enable(context) else NotificationMasterHelper.disable(context)
        takbeerOn = AdhanPreferenceManager.getTakbeerEnabled(context)
        adhanOn = AdhanPreferenceManager.getAdhanEnabled(context)
        onNotifToggle(on)
    }

    // A refusal leaves notifications off and offers the app's notification settings.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) setNotifications(true) else showBlocked = true
    }

    // While the sheet is composed, system back closes it instead of reaching the activity.
    BackHandler { onDismiss() }

    // The picker closes itself through its own onDismiss, which only clears this flag.
    if (showLanguagePicker) LanguagePickerSheet(onDismiss = { showLanguagePicker = false })

    // This dialog is reached only after a denied permission request, which runs on Android 13 and
    // above, so the per-app notification settings action it opens is available there.
    if (showBlocked) {
        AlertDialog(
            onDismissRequest = { showBlocked = false },
            confirmButton = {
                TextButton(onClick = {
                    showBlocked = false
                    context.startActivity(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }, content = SettingsSheetSingletons.notifBlockedOpenLabel)
            },
            dismissButton = { TextButton(onClick = { showBlocked = false }, content = SettingsSheetSingletons.notifBlockedNotNowLabel) },
            title = SettingsSheetSingletons.notifBlockedTitle,
            text = SettingsSheetSingletons.notifBlockedBody
        )
    }

    // The header row stays fixed above the LazyColumn; only the groups below it scroll.
    Column(Modifier.fillMaxSize().background(colors.pageBg)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onDismiss, content = SettingsSheetSingletons.backIcon)
            SettingsSheetSingletons.settingsTitle()
        }
        // Each group is a label item, its rows and a spacer item; labels and spacers are the
        // shared composables from SettingsSheetSingletons.
        LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
            item(content = SettingsSheetSingletons.appearanceLabel)
            // The switch shows the darkMode passed in, so it moves only once the caller applies
            // onDarkModeToggle and recomposes with the new value.
            item {
                SettingsRow(
                    stringResource(R.string.settings_appearance_dark_mode_title),
                    stringResource(if (darkMode) R.string.settings_appearance_dark_mode_subtitle_on else R.string.settings_appearance_dark_mode_subtitle_off),
                    checked = darkMode, onCheckedChange = onDarkModeToggle
                )
            }
            item(content = SettingsSheetSingletons.spacerAfterAppearance)
            item(content = SettingsSheetSingletons.languageLabel)
            item {
                // An empty language tag means the app follows the system language, shown as a
                // fixed "system" subtitle instead of a native name.
                val language = LanguageLocaleManager.getCurrentLanguage()
                SettingsRow(
                    stringResource(R.string.settings_language_title),
                    if (language.tag.isEmpty()) stringResource(R.string.settings_language_subtitle_system) else language.nativeName,
                    onClick = { showLanguagePicker = true }
                )
            }
            item(content = SettingsSheetSingletons.spacerAfterLanguage)
            item(content = SettingsSheetSingletons.notificationsLabel)
            // The master switch, like dark mode, shows the caller's notifEnabled value.
            item {
                SettingsRow(
                    stringResource(R.string.settings_notifications_push_title),
                    stringResource(if (notifEnabled) R.string.settings_notifications_push_subtitle_on else R.string.settings_notifications_push_subtitle_off),
                    checked = notifEnabled,
                    onCheckedChange = { on ->
                        if (on && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                            context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            // The result arrives in permissionLauncher's callback: a grant enables
                            // notifications, a refusal opens the blocked dialog.
                            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                        } else {
                            // Reached when no permission prompt is needed.
                            setNotifications(on)
                        }
                    }
                )
            }
            // The sound rows are hidden while the master switch is off, but their stored values
            // are left as they are.
            if (notifEnabled) {
                item {
                    Text(stringResource(R.string.settings_notifications_adhan_header), color = colors.bodyText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = 4.dp, top = 6.dp))
                    Text(stringResource(R.string.settings_notifications_adhan_header_hint), color = colors.subtleText, fontSize = 12.sp, modifier = Modifier.padding(start = 4.dp, bottom = 6.dp))
                }
                // Takbeer and the full adhan are one choice: turning one on turns the other off.
                item {
                    // Turning takbeer on also turns adhan off and sets use-takbeer to true.
                    // Turning it off touches only takbeer, so both can end up off. Adhan is
                    // re-read afterwards so its switch follows the store.
                    SettingsRow(
                        stringResource(R.string.settings_notifications_takbeer_title),
                        stringResource(R.string.settings_notifications_takbeer_subtitle),
                        checked = takbeerOn,
                        onCheckedChange = { on ->
                            AdhanPreferenceManager.setTakbeerEnabled(context, on)
                            if (on) { AdhanPreferenceManager.setAdhanEnabled(context, false); AdhanPreferenceManager.setUseTakbeer(context, true) }
                            takbeerOn = on; adhanOn = AdhanPreferenceManager.getAdhanEnabled(context)
                        }
                    )
                }
                item {
                    // This mirrors the takbeer row: turning adhan on clears takbeer and sets
                    // use-takbeer to false, while turning it off leaves takbeer as it was.
                    SettingsRow(
                        stringResource(R.string.settings_notifications_full_adhan_title),
                        stringResource(R.string.settings_notifications_full_adhan_subtitle),
                        checked = adhanOn,
                        onCheckedChange = { on ->
                            AdhanPreferenceManager.setAdhanEnabled(context, on)
                            if (on) { AdhanPreferenceManager.setTakbeerEnabled(context, false); AdhanPreferenceManager.setUseTakbeer(context, false) }
                            adhanOn = on; takbeerOn = AdhanPreferenceManager.getTakbeerEnabled(context)
                        }
                    )
                }
                // The note shows only when both sounds are off. For example, with takbeer on and
                // adhan off, switching takbeer off makes both false and the note appears.
                if (!takbeerOn && !adhanOn) item {
                    Text(stringResource(R.string.settings_notifications_silent_info), color = colors.subtleText, fontSize = 12.sp, modifier = Modifier.padding(4.dp))
                }
            }
            item(content = SettingsSheetSingletons.spacerAfterNotifications)
            item(content = SettingsSheetSingletons.supportLabel)
            // All support, feedback and legal rows share one lazy item, so they are composed
            // together, including the expanded legal links.
            item {
                SettingsRow(stringResource(R.string.settings_support_donate_title), stringResource(R.string.settings_support_donate_subtitle), onClick = onSupport)
                SettingsRow(stringResource(R.string.settings_support_review_title), stringResource(R.string.settings_support_review_subtitle), onClick = {
                    (context as? Activity)?.let { InAppReviewManager.requestReview(it) }
                })
                // ACTION_SENDTO with a mailto URI limits the choice to email apps; the address
                // comes from a string resource.
                SettingsRow(stringResource(R.string.settings_support_contact_title), stringResource(R.string.settings_support_contact_subtitle), onClick = {
                    openLink(context, Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.settings_support_contact_email))))
                })
                SettingsRow(stringResource(R.string.settings_feedback_title), stringResource(R.string.settings_feedback_subtitle), onClick = onFeedback)
                // Tapping the legal row toggles the inline list of legal links rather than
                // navigating anywhere.
                SettingsRow(stringResource(R.string.settings_legal_title), stringResource(R.string.settings_legal_subtitle), onClick = { showLegal = !showLegal })
                if (showLegal) {
                    // Each link is the base URL resource with the page slug appended, such as base
                    // + "privacy", so the base must already end with its path separator.
                    listOf(R.string.settings_legal_privacy to "privacy", R.string.settings_legal_terms to "terms",
                        R.string.settings_legal_disclaimer to "disclaimer", R.string.settings_legal_acknowledgements to "acknowledgements").forEach { (label, page) ->
                        Text(stringResource(label), color = BrandDeepTeal, fontSize = 14.sp, modifier = Modifier.fillMaxWidth().clickable {
                            openLink(context, Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.settings_legal_base_url) + page)))
                        }.padding(horizontal = 20.dp, vertical = 10.dp))
                    }
                }
            }
        }
    }
}

/**
 * Starts any intent with FLAG_ACTIVITY_NEW_TASK and ignores every exception, so a link with no app
 * to handle it does nothing.
 */
private fun openLink(context: android.content.Context, intent: Intent) {
    try { context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) } catch (_: Exception) { }
}

/** One settings row: title, subtitle and either a switch or a tap action. */
@Composable
private fun SettingsRow(
    title: String,
    subtitle: String,
    checked: Boolean? = null,
    onCheckedChange: (Boolean) -> Unit = {},
    onClick: () -> Unit = {}
) {
    // A non-null checked makes this a switch row; null makes it an action row that calls onClick.
    val colors = LocalAppColors.current
    // The whole row is tappable. For a switch row, a tap passes the negated value, so checked =
    // true calls onCheckedChange(false), the same as flipping the switch itself.
    Row(
        Modifier.fillMaxWidth().padding(vertical = 3.dp)
            .background(colors.cardBg, RoundedCornerShape(12.dp))
            .clickable { if (checked != null) onCheckedChange(!checked) else onClick() }
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Weight 1f gives the text column all the width the switch does not need, keeping the
        // switch at the end edge.
        Column(Modifier.weight(1f)) {
            Text(title, color = colors.bodyText, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            Text(subtitle, color = colors.subtleText, fontSize = 12.sp)
        }
        if (checked != null) {
            // The switch reports straight to onCheckedChange; its checked state comes only from
            // the caller.
            Switch(checked = checked, onCheckedChange = onCheckedChange,
                colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = BrandBrightAqua))
        }
    }
}
