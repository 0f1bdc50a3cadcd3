/*
 * Renders the prayer tracker tab: one timed row per daily entry, a summary card with today's
 * completion count, and a section for logging qadha prayers with today, week and month totals.
 * PrayerTrackerTabContent reads the times and today's log that are passed in, and builds one
 * PrayerTimeTrackerRow per entry. Each tick is sent to the view model first, and analytics events
 * are logged after it. Rows hold no checked state of their own: it always comes from todayLog, so
 * a tick shows only once the caller recomposes with an updated log. QadhaSection keeps its
 * selector state locally and only reports the chosen prayer, or null, through its callback.
 */
package app.rendatec

import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.animateFloat
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.rendatec.ui.theme.ThemeMuted

/**
 * Shared palette for rows, the summary card and the qadha cards. The aqua row background marks
 * both checked rows and the current row.
 */
private val TrackerDeepTeal = Color(0xFF0A5E4E)
private val TrackerBrightAqua = Color(0xFF20C5B1)
private val TrackerAquaRowBg = Color(0xFFE8F6F3)

// ─── Prayer Tracker Tab ──────────────────────────────────────────────────────

@Composable
fun PrayerTimeTrackerRow(
    displayName: String,
    time: String,
    isCurrent: Boolean,
    isTrackable: Boolean,
    isChecked: Boolean = false,
    isUnlocked: Boolean = false,
    onToggle: (() -> Unit)? = null
) {
    // The transition is created for every row, but its value is drawn only behind checked,
    // trackable rows. scale runs from 1.0 to 1.3 over 700 ms and then back, so one full pulse
    // takes 1400 ms.
    val infiniteTransition = rememberInfiniteTransition(label = "pulse")
    val scale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.3f,
        animationSpec = infiniteRepeatable(
            animation = tween(700, easing = EaseInOut),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulseScale"
    )
    
    // A row that is current but not checked still gets the aqua background and teal text, the same
    // as a checked row.
    val showAquaBg = isChecked || isCurrent
    
    // The container colour is chosen in this order: aqua if highlighted, else surface at 70% alpha
    // for untrackable rows such as Imsak and Sunrise below, else plain surface. Only the current
    // row is raised to 2dp elevation.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (showAquaBg) TrackerAquaRowBg else if (!isTrackable) MaterialTheme.colorScheme.surface.copy(alpha = 0.7f) else MaterialTheme.colorScheme.surface
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = if (isCurrent) 2.dp else 0.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The name and the time use the same colour and weight rules, so they read as one
            // unit. Both turn bold when the row is current or checked.
            Text(
                text = displayName,
                color = if (showAquaBg) TrackerDeepTeal else if (!isTrackable) MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f) else MaterialTheme.colorScheme.onSurface,
                fontWeight = if (isCurrent || isChecked) FontWeight.Bold else FontWeight.Normal,
                style = MaterialTheme.typography.bodyLarge
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = time,
                    color = if (showAquaBg) TrackerDeepTeal else if (!isTrackable) MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f) else MaterialTheme.colorScheme.onSurface,
                    fontWeight = if (isCurrent || isChecked) FontWeight.Bold else FontWeight.Normal,
                    style = MaterialTheme.typography.bodyLarge
                )
                // Checkbox slot — always 28.dp wide
                Box(modifier = Modifier.size(28.dp), contentAlignment = Alignment.Center) {
                    // Untrackable rows leave the fixed 28dp slot empty, so their times still line
                    // up with the times on trackable rows.
                    if (isTrackable) {
                        // Pulse background
                        if (isChecked) {
                            // This circle is placed before the IconButton in the same Box, so it
                            // is drawn behind the icon. Scaling changes only drawing, not layout,
                            // so at 1.3x the circle extends past the 28dp slot without pushing the
                            // time text.
                            Box(
                                modifier = Modifier
                                    .size(28.dp)
                                    .scale(scale)
                                    .background(
                                        color = TrackerBrightAqua.copy(alpha = 0.2f),
                                        shape = CircleShape
                                    )
                            )
                        }
                        
                        // There are two guards. enabled = isUnlocked blocks taps on locked rows,
                        // and the lambda also checks isUnlocked and a non-null onToggle, so an
                        // unlocked row with no callback does nothing.
                        IconButton(
                            onClick = { if (isUnlocked && onToggle != null) onToggle() },
                            modifier = Modifier.size(28.dp),
                            enabled = isUnlocked
                        ) {
                            // The lock icon takes precedence over the checked state. A checked row
                            // shows the check circle only when it is unlocked, and otherwise an
                            // empty ring. The pulse behind it depends only on isChecked.
                            if (!isUnlocked) {
                                Icon(
                                    imageVector = Icons.Default.Lock,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                    tint = Color(0xFFDDDDDD)
                                )
                            } else if (isChecked) {
                                Icon(
                                    imageVector = Icons.Default.CheckCircle,
                                    contentDescription = null,
                                    modifier = Modifier.size(28.dp),
                                    tint = TrackerBrightAqua
                                )
                            } else {
                                Icon(
                                    imageVector = Icons.Default.RadioButtonUnchecked,
                                    contentDescription = null,
                                    modifier = Modifier.size(28.dp),
                                    tint = Color(0xFFBBBBBB)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Emits its rows, cards and section as siblings with no wrapping layout, so the caller's container
 * decides how they stack.
 */
@Composable
fun PrayerTrackerTabContent(
    times: PrayerTimes,
    todayLog: DayLog,
    currentPrayer: String,
    trackerViewModel: PrayerTrackerViewModel
) {
    // The context is read here during composition because the click lambdas below cannot read a
    // CompositionLocal. It is then captured for the analytics call.
    val context = LocalContext.current

    // ── Localized Tracker ──
    PrayerTimeTrackerRow(prayerDisplayName("Imsak"), times.imsak, currentPrayer == "Imsak", false)
    
    // The log is read before togglePrayer, so willComplete reflects the direction of this tap. For
    // example, if four are done and Fajr is unchecked, then wasCompleted is false and
    // completedCount is 4, so both events fire. If Fajr is already checked, the tap unchecks it
    // and no event is sent.
    PrayerTimeTrackerRow(
        prayerDisplayName("Fajr"), times.fajr, currentPrayer == "Fajr", true,
        isChecked = todayLog.prayers["Fajr"] ?: false,
        isUnlocked = trackerViewModel.isPrayerUnlocked("Fajr", times),
        onToggle = { 
            val wasCompleted = todayLog.prayers["Fajr"] ?: false
            val willComplete = !wasCompleted
            val isLastPrayerOfDay = todayLog.completedCount == 4
            val isFullCompletion = willComplete && isLastPrayerOfDay
            
            trackerViewModel.togglePrayer("Fajr", times)
            
            if (willComplete) {
                // The completion event is sent only after the view model has been asked to toggle.
                // The all-five event fires only on the tap that takes the count from 4 to 5.
                FirebaseAnalyticsHelper.logSalahCompleted(context, "Fajr")
                if (isFullCompletion) {
                    FirebaseAnalyticsHelper.logAllFivePrayersCompleted()
                }
            }
        }
    )
    // Sunrise, like Imsak, is passed isTrackable false, so its row shows only a dimmed name and
    // time with an empty control slot.
    PrayerTimeTrackerRow(prayerDisplayName("Sunrise"), times.sunrise, currentPrayer == "Sunrise", false)
    
    // The same key string is used for the log lookup, isPrayerUnlocked and togglePrayer. If a key
    // does not match the log's keys, the `?: false` default makes the row read as unchecked.
    PrayerTimeTrackerRow(
        prayerDisplayName("Dhuhr"), times.dhuhr, currentPrayer == "Dhuhr", true,
        isChecked = todayLog.prayers["Dhuhr"] ?: false,
        isUnlocked = trackerViewModel.isPrayerUnlocked("Dhuhr", times),
        onToggle = { 
            val wasCompleted = todayLog.prayers["Dhuhr"] ?: false
            val willComplete = !wasCompleted
            val isLastPrayerOfDay = todayLog.completedCount == 4
            val isFullCompletion = willComplete && isLastPrayerOfDay
            
            trackerViewModel.togglePrayer("Dhuhr", times)
            
            if (willComplete) {
                FirebaseAnalyticsHelper.logSalahCompleted(context, "Dhuhr")
                if (isFullCompletion) {
                    FirebaseAnalyticsHelper.logAllFivePrayersCompleted()
                }
            }
        }
    )
    
    // Asr follows the same tick and analytics sequence as Fajr, with its own key.
    PrayerTimeTrackerRow(
        prayerDisplayName("Asr"), times.asr, currentPrayer == "Asr", true,
        isChecked = todayLog.prayers["Asr"] ?: false,
        isUnlocked = trackerViewModel.isPrayerUnlocked("Asr", times),
        onToggle = { 
            val wasCompleted = todayLog.prayers["Asr"] ?: false
            val willComplete = !wasCompleted
            val isLastPrayerOfDay = todayLog.completedCount == 4
            val isFullCompletion = willComplete && isLastPrayerOfDay
            
            trackerViewModel.togglePrayer("Asr", times)
            
            if (willComplete) {
                FirebaseAnalyticsHelper.logSalahCompleted(context, "Asr")
                if (isFullCompletion) {
                    FirebaseAnalyticsHelper.logAllFivePrayersCompleted()
                }
            }
        }
    )
    
    // Maghrib follows the same sequence. Its unlock state comes from the view model, using the
    // same times object.
    PrayerTimeTrackerRow(
        prayerDisplayName("Maghrib"), times.maghrib, currentPrayer == "Maghrib", true,
        isChecked = todayLog.prayers["Maghrib"] ?: false,
        isUnlocked = trackerViewModel.isPrayerUnlocked("Maghrib", times),
        onToggle = { 
            val wasCompleted = todayLog.prayers["Maghrib"] ?: false
            val willComplete = !wasCompleted
            val isLastPrayerOfDay = todayLog.completedCount == 4
            val isFullCompletion = willComplete && isLastPrayerOfDay
            
            trackerViewModel.togglePrayer("Maghrib", times)
            
            if (willComplete) {
                FirebaseAnalyticsHelper.logSalahCompleted(context, "Maghrib")
                if (isFullCompletion) {
                    FirebaseAnalyticsHelper.logAllFivePrayersCompleted()
                }
            }
        }
    )
    
    // Isha is the last row, but the all-five check is not tied to it. Whichever of the five
    // prayers is ticked while completedCount is 4 sends logAllFivePrayersCompleted.
    PrayerTimeTrackerRow(
        prayerDisplayName("Isha"), times.isha, currentPrayer == "Isha", true,
        isChecked = todayLog.prayers["Isha"] ?: false,
        isUnlocked = trackerViewModel.isPrayerUnlocked("Isha", times),
        onToggle = { 
            val wasCompleted = todayLog.prayers["Isha"] ?: false
            val willComplete = !wasCompleted
            val isLastPrayerOfDay = todayLog.completedCount == 4
            val isFullCompletion = willComplete && isLastPrayerOfDay
            
            trackerViewModel.togglePrayer("Isha", times)
            
            if (willComplete) {
                FirebaseAnalyticsHelper.logSalahCompleted(context, "Isha")
                if (isFullCompletion) {
                    FirebaseAnalyticsHelper.logAllFivePrayersCompleted()
                }
            }
        }
    )

    // ── Summary ──
    Card(
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        colors = CardDefaults.cardColors(containerColor = if (todayLog.isAllCompleted) TrackerAquaRowBg else MaterialTheme.colorScheme.surfaceVariant)
    ) {
        // The label on the left switches between two string resources, and the count sits on the
        // right.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label, the text colour and the card colour above all use isAllCompleted. The
            // count on the right still shows completedCount.
            Text(
                if (todayLog.isAllCompleted) stringResource(R.string.prayer_all_completed)
                else stringResource(R.string.prayer_completed_today),
                color = if (todayLog.isAllCompleted) TrackerDeepTeal else MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
            // The total is fixed at 5, matching the five trackable rows above. For example, three
            // ticks show "3 / 5".
            Text(
                "${todayLog.completedCount} / 5",
                color = if (todayLog.isAllCompleted) TrackerBrightAqua else MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
        }
    }

    // The divider separates the daily tracker from the qadha section.
    HorizontalDivider(modifier = Modifier.padding(vertical = 20.dp))

    // ── Qadha Section ──
    Text(
        stringResource(R.string.prayer_qadha_section_title),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleLarge,
        modifier = Modifier.padding(bottom = 12.dp)
    )
    // The three counts are read straight from view model properties. The nullable prayer is passed
    // unchanged to both logQadha and the analytics call, so an unspecified entry reaches both as
    // null.
    QadhaSection(
        todayCount = trackerViewModel.todayQadhaCount,
        weekCount = trackerViewModel.weekQadhaCount,
        monthCount = trackerViewModel.monthQadhaCount,
        onLogQadha = { prayer -> 
            trackerViewModel.logQadha(prayer) 
            FirebaseAnalyticsHelper.logQadhaLogged(prayer)
        }
    )
}

/**
 * The + button opens or closes a chip selector. At most one prayer can be selected at a time. The
 * confirm button reports the selection, which may be null, and then closes and resets the
 * selector.
 */
@Composable
fun QadhaSection(
    todayCount: Int, weekCount: Int, monthCount: Int,
    onLogQadha: (String?) -> Unit, modifier: Modifier = Modifier
) {
    // These are held with remember, so an open selector or a chosen chip is lost if the activity
    // is recreated.
    var showSelector by remember { mutableStateOf(false) }
    var selectedPrayer by remember { mutableStateOf<String?>(null) }
    // These English keys are what onLogQadha receives. Only the chip text is localised, through
    // prayerDisplayName.
    val prayerNames = listOf("Fajr", "Dhuhr", "Asr", "Maghrib", "Isha")

    Column(modifier = modifier) {
        Card(
            modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column {
                        Text(
                            stringResource(R.string.prayer_qadha_log_today),
                            style = MaterialTheme.typography.bodyLarge,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            stringResource(R.string.prayer_qadha_logged_today, todayCount),
                            color = ThemeMuted,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // Tapping + again closes the selector but does not clear selectedPrayer, so
                    // reopening it shows the previous choice still highlighted. Only confirming
                    // resets the selection.
                    Button(
                        onClick = { showSelector = !showSelector },
                        shape = RoundedCornerShape(20.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = TrackerDeepTeal),
                        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp)
                    ) {
                        Icon(Icons.Default.Add, null, modifier = Modifier.size(16.dp))
                    }
                }

                if (showSelector) {
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        stringResource(R.string.prayer_qadha_which),
                        color = ThemeMuted,
                        style = MaterialTheme.typography.labelSmall
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // There is one chip per key, compared by string equality against
                        // selectedPrayer.
                        prayerNames.forEach { name ->
                            val isSelected = selectedPrayer == name
                            Surface(
                                modifier = Modifier.clickable {
                                    // isSelected was captured when this chip was composed. Tapping
                                    // the selected chip clears the selection, and tapping any
                                    // other chip replaces it.
                                    selectedPrayer = if (isSelected) null else name
                                },
                                shape = RoundedCornerShape(20.dp),
                                color = if (isSelected) TrackerAquaRowBg else MaterialTheme.colorScheme.surface,
                                border = BorderStroke(
                                    1.dp, if (isSelected) TrackerBrightAqua
                                    else MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
                                )
                            ) {
                                Text(
                                    prayerDisplayName(name),
                                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
                                    color = if (isSelected) TrackerDeepTeal else ThemeMuted,
                                    fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                    // The confirm button is always enabled. The callback runs before the reset, so
                    // it receives the chosen value. If nothing is chosen, it logs with null.
                    Button(
                        onClick = {
                            onLogQadha(selectedPrayer)
                            showSelector = false
                            selectedPrayer = null
                        },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = TrackerDeepTeal),
                        contentPadding = PaddingValues(vertical = 12.dp)
                    ) {
                        // The !! runs only after the non-null test on its left. That test has to
                        // be repeated because a delegated var cannot be smart-cast.
                        Text(
                            if (selectedPrayer != null) stringResource(R.string.prayer_qadha_confirm_named, prayerDisplayName(selectedPrayer!!))
                            else stringResource(R.string.prayer_qadha_confirm_unspecified),
                            style = MaterialTheme.typography.labelLarge
                        )
                    }
                }
            }
        }

        // Stats row
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each label is paired with its count, and the pairs build three equal cards, since
            // weight(1f) gives each card a third of the row's width.
            listOf(
                stringResource(R.string.prayer_period_today) to todayCount, 
                stringResource(R.string.prayer_period_week) to weekCount, 
                stringResource(R.string.prayer_period_month) to monthCount
            ).forEach { (label, count) ->
                Card(
                    modifier = Modifier.weight(1f),
                    colors = CardDefaults.cardColors(containerColor = TrackerAquaRowBg),
                    elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
                ) {
                    Column(
                        modifier = Modifier.padding(10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The count is printed as a plain integer, so zero shows as "0".
                        Text(
                            "$count",
                            color = TrackerDeepTeal,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium
                        )
                        Text(
                            label,
                            color = TrackerDeepTeal.copy(alpha = 0.7f),
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }
        }

        // The insight strip appears only when monthCount is positive, so a month with no qadha
        // entries hides it and its spacer.
        if (monthCount > 0) {
            Spacer(modifier = Modifier.height(8.dp))
            // The month count is passed into the string resource as its format argument.
            InsightStrip(stringResource(R.string.prayer_qadha_month_insight, monthCount))
        }
    }
}
