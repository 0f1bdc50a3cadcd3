/*
 * Draws a wide home-screen widget for the five daily prayers: a row of prayer columns with times
 * and tick buttons, then a 30-day completion bar chart and a one-line insight. WidgetPrayerWide
 * loads PrayerWidgetData from WidgetData, shows a locked layout to non-supporters, and passes the
 * data to PrayerWideContent, which draws the layout and hands each prayer column to WPrayerColumn.
 * Tapping an open tick sends ACTION_TICK with the prayer's name to WidgetPrayerActionReceiver.
 * Tapping a done tick or the corner button starts the app's launch activity with a deep-link
 * extra.
 */
package app.rendatec

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.Preferences
import androidx.glance.GlanceModifier
import androidx.glance.currentState
import androidx.glance.LocalSize
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionSendBroadcast
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextAlign
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

class WidgetPrayerWide : GlanceAppWidget() {
    /**
     * Exact mode makes LocalSize report the widget's real size, which PrayerWideContent uses to
     * work out the bar widths.
     */
    override val sizeMode = SizeMode.Exact

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // provideContent does not return, so a non-supporter only ever gets the locked layout and
        // the loading below never runs for them.
        if (!SupportPromptManager.isSupporter(context)) {
            provideContent {
                LockedWidgetContent(context, R.drawable.widget_locked_prayer_wide, false)
            }
        }
        // Loaded again in the composition whenever the widget's Glance state changes
        // (WidgetData.refresh), so a running session shows the new data too.
        val initial = WidgetData.loadPrayerData(context)
        provideContent {
            // produceState starts from the snapshot loaded above, so the first frame already has
            // data before the producer coroutine's own load finishes.
            val data by produceState(initial, currentState<Preferences>()) { value = WidgetData.loadPrayerData(context) }
            PrayerWideContent(context, data)
        }
    }
}

// ── Shared colour tokens ───────────────────────────────────────────────────
internal val WDeepTeal = ColorProvider(Color(0xFF0A5E4E))

private val WGlassOver  = ColorProvider(Color(0xFFFFFFFF).copy(alpha = 0.06f))
private val WGoldEdge   = ColorProvider(Color(0xFFE8A23B).copy(alpha = 0.55f))

internal val WBrightAqua = ColorProvider(Color(0xFF20C5B1))
internal val WGlowAqua   = ColorProvider(Color(0xFF40E8D0))
internal val WRedSoft    = ColorProvider(Color(0xFFF87272))
private val WWhite       = ColorProvider(Color(0xFFFFFFFF))
private val WWhiteFade   = ColorProvider(Color(0xFFFFFFFF).copy(alpha = 0.65f))
internal val WWhiteDim   = ColorProvider(Color(0xFFFFFFFF).copy(alpha = 0.40f))

/**
 * These are the tick button backgrounds: solid aqua when done, and faint white at two strengths
 * for open and locked.
 */
private val WCurrColBg    = ColorProvider(Color(0xFF40E8D0).copy(alpha = 0.14f))
private val WTickDoneBg   = ColorProvider(Color(0xFF40E8D0))
private val WTickOpenBg   = ColorProvider(Color(0xFFFFFFFF).copy(alpha = 0.14f))
private val WTickLockBg   = ColorProvider(Color(0xFFFFFFFF).copy(alpha = 0.06f))
private val WDivider      = ColorProvider(Color(0xFFFFFFFF).copy(alpha = 0.14f))
private val WBarTrack     = ColorProvider(Color(0xFFFFFFFF).copy(alpha = 0.14f))
private val WInsightBg    = ColorProvider(Color(0xFF40E8D0).copy(alpha = 0.08f))
private val WBestBadge    = ColorProvider(Color(0xFF40E8D0).copy(alpha = 0.22f))
private val WWeakBadge    = ColorProvider(Color(0xFFF87272).copy(alpha = 0.22f))
private val WAppBtnBg     = ColorProvider(Color(0xFFFFFFFF).copy(alpha = 0.10f))

@Composable
internal fun PrayerWideContent(context: Context, data: PrayerWidgetData) {
    // This is null when the package has no launch activity, and each click that opens the app is
    // attached only when it is non-null. The widget_deeplink extra tells the app to open the
    // prayer tracker.
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
        putExtra("widget_deeplink", "prayer_tracker")
    }

    val widgetW = LocalSize.current.width
    val labelW  = 36.dp
    val pctW    = 28.dp
    val badgeW  = 32.dp
    // Width left for the bar after padding, label, percentage and badge columns
    val barMaxW = (widgetW - 12.dp - labelW - pctW - badgeW - 6.dp).coerceAtLeast(20.dp)

    Box(
        modifier = GlanceModifier
            .fillMaxSize()
            .background(WDeepTeal)
            .cornerRadius(16.dp)
    ) {
        // A Box stacks its children in order: the glass overlay and gold top line first, then the
        // content column, and the open-app button last so it sits on top.
        Box(modifier = GlanceModifier.fillMaxSize().background(WGlassOver)) {}
        Box(modifier = GlanceModifier.fillMaxWidth().height(1.dp).background(WGoldEdge)) {}

        Column(
            modifier = GlanceModifier.fillMaxSize().padding(horizontal = 6.dp, vertical = 6.dp)
        ) {
            // Prayer columns
            Row(modifier = GlanceModifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // There is one equally weighted column per entry, in the order data.prayers
                // supplies them, while the chart below uses its own fixed name order.
                data.prayers.forEach { prayer ->
                    WPrayerColumn(
                        modifier = GlanceModifier.defaultWeight(),
                        context  = context,
                        entry    = prayer,
                        intent   = intent
                    )
                }
            }

            Spacer(modifier = GlanceModifier.height(3.dp))
            Box(modifier = GlanceModifier.fillMaxWidth().height(1.dp).background(WDivider)) {}
            Spacer(modifier = GlanceModifier.height(3.dp))

            // Label
            Text(
                text = "Completion rate · last 30 days",
                style = TextStyle(color = WWhiteFade, fontSize = 8.sp, fontWeight = FontWeight.Medium),
                modifier = GlanceModifier.padding(start = 2.dp, bottom = 2.dp)
            )

            // Bars — real completion rates
            val prayerOrder  = listOf("Fajr", "Dhuhr", "Asr", "Maghrib", "Isha")
            // Each name is looked up in completionRates. A missing name counts as 0, and values
            // are clamped to 0..1 so a fill never runs past its track.
            val rates        = prayerOrder.map { data.completionRates[it] ?: 0f }.map { it.coerceIn(0f, 1f) }
            val maxRate      = rates.maxOrNull() ?: 0f
            val minRate      = rates.minOrNull() ?: 0f
            // Example: rates [0.9, 0.5, 0.5, 1.0, 0.7] give best = 3 (Maghrib) and weak = 1
            // (Dhuhr), because indexOf picks the first tie. When all rates are 0, neither is set.
            val bestIdx      = if (maxRate > 0f) rates.indexOf(maxRate) else -1
            // There is a weakest row only when the rates differ. Five equal rates, such as all
            // 1.0, mark just the first as best and none as weak.
            val weakIdx      = if (minRate < maxRate) rates.indexOf(minRate) else -1

            prayerOrder.forEachIndexed { idx, prayerName ->
                val rate      = rates[idx]
                // toInt truncates, so 0.999 shows as 99% and 0.004 as 0%.
                val pctInt    = (rate * 100).toInt()
                val isBest    = idx == bestIdx
                val isWeak    = idx == weakIdx
                val barColor  = when {
                    isBest -> WGlowAqua
                    isWeak -> WRedSoft
                    else   -> WBrightAqua
                }
                // The fill is scaled from barMaxW, with a 2dp floor so any non-zero rate stays
                // visible. Example: 0.005 × 186dp = 0.93dp, which is raised to 2dp, while its
                // label still reads 0%.
                val fillW = if (rate > 0f) (barMaxW * rate).coerceAtLeast(2.dp) else 0.dp

                Row(
                    modifier = GlanceModifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text  = prayerName,
                        style = TextStyle(color = WWhiteFade, fontSize = 9.sp),
                        modifier = GlanceModifier.width(labelW)
                    )
                    // The track takes whatever width the fixed columns leave. The fill inside it
                    // is sized from barMaxW, an estimate of that same width.
                    Box(
                        modifier = GlanceModifier.defaultWeight().height(5.dp)
                            .background(WBarTrack).cornerRadius(3.dp)
                    ) {
                        // At 0% no fill box is added, so the row shows only the empty track.
                        if (fillW > 0.dp) {
                            Box(
                                modifier = GlanceModifier
                                    .width(fillW).fillMaxHeight()
                                    .background(barColor).cornerRadius(3.dp)
                            ) {}
                        }
                    }
                    // A zero rate draws its percentage dimmed. Any other rate uses its bar colour,
                    // and the best row is bold.
                    Text(
                        text  = "$pctInt%",
                        style = TextStyle(
                            color      = if (rate > 0f) barColor else WWhiteDim,
                            fontSize   = 8.sp,
                            fontWeight = if (isBest) FontWeight.Bold else FontWeight.Normal,
                            textAlign  = TextAlign.End
                        ),
                        modifier = GlanceModifier.width(pctW).padding(start = 4.dp)
                    )
                    Box(
                        modifier = GlanceModifier.width(badgeW).padding(start = 2.dp),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // Rows that are neither best nor weakest leave the slot blank but keep its width.
                        when {
                            isBest -> Box(
                                modifier = GlanceModifier
                                    .background(WBestBadge).cornerRadius(8.dp)
                                    .padding(horizontal = 4.dp, vertical = 1.dp)
                            ) {
                                Text("Best", style = TextStyle(color = WGlowAqua, fontSize = 7.sp, fontWeight = FontWeight.Bold))
                            }
                            isWeak -> Box(
                                modifier = GlanceModifier
                                    .background(WWeakBadge).cornerRadius(8.dp)
                                    .padding(horizontal = 4.dp, vertical = 1.dp)
                            ) {
                                Text("Weak", style = TextStyle(color = WRedSoft, fontSize = 7.sp, fontWeight = FontWeight.Bold))
                            }
                        }
                    }
                }
            }

            Spacer(modifier = GlanceModifier.height(3.dp))

            // Insight strip — data-driven
            val insightText = when {
                weakIdx >= 0 -> "${prayerOrder[weakIdx]} is your weakest this month. Set a reminder to build consistency."
                maxRate >= 1f -> "Excellent — all 5 prayers completed every day this month! 🤲"
                else          -> "Keep up the habit — consistency builds barakah."
            }
            Box(
                modifier = GlanceModifier
                    .fillMaxWidth()
                    .background(WInsightBg).cornerRadius(6.dp)
                    .padding(horizontal = 8.dp, vertical = 4.dp)
            ) {
                // maxLines caps the insight at two lines so the longer weakest-prayer message
                // cannot push the strip's height further.
                Text(
                    text  = insightText,
                    style = TextStyle(color = WWhiteFade, fontSize = 8.sp),
                    maxLines = 2
                )
            }
        }

        // Open-app button in the top-end corner
        if (intent != null) {
            Box(
                modifier = GlanceModifier.fillMaxSize().padding(6.dp),
                contentAlignment = Alignment.TopEnd
            ) {
                Box(
                    modifier = GlanceModifier
                        .size(20.dp).background(WAppBtnBg).cornerRadius(10.dp)
                        .clickable(actionStartActivity(intent)),
                    contentAlignment = Alignment.Center
                ) {
                    Text("↗", style = TextStyle(color = WGlowAqua, fontSize = 11.sp, fontWeight = FontWeight.Bold))
                }
            }
        }
    }
}

/**
 * Draws one prayer as its name, time and a 20dp tick whose look and click action depend on the
 * entry's completed, unlocked and current flags.
 */
@Composable
private fun WPrayerColumn(
    modifier: GlanceModifier,
    context: Context,
    entry: WidgetPrayerEntry,
    intent: Intent?
) {
    // Only the current prayer gets a tinted background. The others are transparent so the widget
    // background shows through.
    val bg = if (entry.isCurrent) WCurrColBg else ColorProvider(Color.Transparent)
    // This explicit broadcast names the receiver class and carries the prayer name. Only the
    // open-tick branch below attaches it.
    val receiverIntent = Intent(
        context, WidgetPrayerActionReceiver::class.java
    ).apply {
        action = WidgetPrayerActionReceiver.ACTION_TICK
        putExtra(WidgetPrayerActionReceiver.EXTRA_PRAYER_NAME, entry.name)
    }

    Box(
        modifier = modifier
            .background(bg)
            .cornerRadius(8.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = GlanceModifier.fillMaxWidth().padding(horizontal = 1.dp, vertical = 3.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Colour priority is current, then unlocked, then dim, so the current prayer is
            // highlighted whatever its unlocked state.
            Text(
                text  = entry.name,
                style = TextStyle(
                    color      = when { entry.isCurrent -> WGlowAqua; entry.isUnlocked -> WWhiteFade; else -> WWhiteDim },
                    fontSize   = 10.sp,
                    fontWeight = if (entry.isCurrent) FontWeight.Bold else FontWeight.Normal,
                    textAlign  = TextAlign.Center
                )
            )
            Spacer(modifier = GlanceModifier.height(2.dp))
            Text(
                text  = entry.time,
                style = TextStyle(
                    color      = when { entry.isCurrent -> WWhite; entry.isUnlocked -> WWhiteFade; else -> WWhiteDim },
                    fontSize   = 11.sp,
                    fontWeight = if (entry.isCurrent) FontWeight.Bold else FontWeight.Normal,
                    textAlign  = TextAlign.Center
                )
            )
            Spacer(modifier = GlanceModifier.height(3.dp))
            // completed is checked first, so a done prayer shows ✓ and opens the app even if it is
            // also unlocked. Only an unlocked prayer that is not completed sends the tick
            // broadcast, and locked ones have no click.
            when {
                entry.completed -> Box(
                    modifier = GlanceModifier
                        .size(20.dp).background(WTickDoneBg).cornerRadius(5.dp)
                        .then(if (intent != null) GlanceModifier.clickable(actionStartActivity(intent)) else GlanceModifier),
                    contentAlignment = Alignment.Center
                ) {
                    Text("✓", style = TextStyle(color = WDeepTeal, fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center))
                }
                entry.isUnlocked -> Box(
                    modifier = GlanceModifier
                        .size(20.dp).background(WTickOpenBg).cornerRadius(5.dp)
                        .clickable(actionSendBroadcast(receiverIntent)),
                    contentAlignment = Alignment.Center
                ) {
                    Text("○", style = TextStyle(color = WBrightAqua, fontSize = 13.sp, textAlign = TextAlign.Center))
                }
                else -> Box(
                    modifier = GlanceModifier
                        .size(20.dp).background(WTickLockBg).cornerRadius(5.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text("–", style = TextStyle(color = WWhiteDim, fontSize = 11.sp, textAlign = TextAlign.Center))
                }
            }
        }
    }
}
