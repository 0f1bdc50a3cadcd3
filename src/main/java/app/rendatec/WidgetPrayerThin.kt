/*
 * Draws a home-screen widget as one horizontal strip of prayer entries, each showing a name, a
 * time and a tick control, using Glance. WidgetPrayerThin shows a locked placeholder to
 * non-supporters; otherwise it loads prayer data once before composing and reloads it inside the
 * composition whenever the widget's Glance preferences state changes. PrayerThinContent builds the
 * app launch intent and the layered background, then gives every entry an equal-width
 * PrayerColumn. Each column picks its colours and tick control from the entry's current, unlocked
 * and completed flags. An open tick broadcasts the prayer name to WidgetPrayerActionReceiver,
 * while a completed tick opens the app.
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
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextAlign
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

class WidgetPrayerThin : GlanceAppWidget() {

    /**
     * Exact mode composes the content for the widget's actual size, so the weighted columns always
     * divide the real width.
     */
    override val sizeMode = SizeMode.Exact

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Non-supporters only see the locked placeholder
        if (!SupportPromptManager.isSupporter(context)) {
            provideContent { LockedWidgetContent(context, R.drawable.widget_locked_prayer_thin, compact = true) }
        }
        // Loaded here for the first frame, and again in the composition whenever the widget's Glance
        // state changes (WidgetData.refresh), so a running session shows the new data too.
        val initial = WidgetData.loadPrayerData(context)
        provideContent {
            // produceState restarts whenever the Preferences object from currentState changes, and
            // reloads the data. The preloaded value is shown until that reload finishes, so the
            // first frame is never empty.
            val data by produceState(initial, currentState<Preferences>()) { value = WidgetData.loadPrayerData(context) }
            PrayerThinContent(context, data)
        }
    }
}

// ═══════════════════════════════════════════════════════════════════════════════
// PRAYER THIN WIDGET
//
// Layout: Single row of compact prayer columns.
//   Column = Prayer name (top) + Time (middle) + Tick button (bottom)
// ═══════════════════════════════════════════════════════════════════════════════

@Composable
private fun PrayerColumn(
    modifier: GlanceModifier,
    context:  Context,
    entry:    WidgetPrayerEntry,
    appIntent: Intent?,
) {
    // Only the current entry gets a tinted column; the others stay transparent so the teal
    // background shows through.
    val columnBg = if (entry.isCurrent)
        TCurrColBg
    else
        ColorProvider(Color.Transparent)

    // The broadcast carries nothing but the prayer name, so the receiver can tell entries apart
    // only by their names.
    val tickIntent = Intent(context, WidgetPrayerActionReceiver::class.java).apply {
        action = WidgetPrayerActionReceiver.ACTION_TICK
        putExtra(WidgetPrayerActionReceiver.EXTRA_PRAYER_NAME, entry.name)
    }

    // fillMaxHeight on top of the weighted modifier makes every column as tall as the row, so the
    // current-entry tint covers the whole strip height.
    Box(
        modifier = modifier
            .fillMaxHeight()
            .background(columnBg)
            .cornerRadius(8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = GlanceModifier
                .fillMaxWidth()
                .padding(horizontal = 1.dp, vertical = 4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // ── Prayer name ──────────────────────────────────────────────
            Text(
                text  = entry.name,
                style = TextStyle(
                    color      = if (entry.isCurrent) TGlowAqua else if (entry.isUnlocked) TWhiteFade else TWhiteDim,
                    fontSize   = 9.sp,
                    fontWeight = if (entry.isCurrent) FontWeight.Bold else FontWeight.Normal,
                    textAlign  = TextAlign.Center,
                ),
            )

            // Together, the 2dp and 5dp spacers and the 22dp tick box set the column height, which
            // has to fit inside the row's 6dp vertical padding.
            Spacer(GlanceModifier.height(2.dp))

            // ── Time ─────────────────────────────────────────────────────
            Text(
                text  = entry.time,
                style = TextStyle(
                    color      = when {
                        // The branches are tried in order, so a current entry is full white even
                        // when it is also unlocked; only entries that are neither current nor
                        // unlocked are dimmed.
                        entry.isCurrent -> TWhite
                        entry.isUnlocked -> TWhiteFade
                        else -> TWhiteDim
                    },
                    fontSize   = 10.sp,
                    fontWeight = if (entry.isCurrent) FontWeight.Bold else FontWeight.Normal,
                    textAlign  = TextAlign.Center,
                ),
            )

            Spacer(GlanceModifier.height(5.dp))

            // ── Tick button ──────────────────────────────────────────────
            when {
                // completed is tested before isUnlocked, so a ticked prayer never sends another
                // tick broadcast. Tapping it opens the app if there is a launch intent, and does
                // nothing otherwise.
                entry.completed -> Box(
                    modifier = GlanceModifier
                        .size(22.dp)
                        .background(TTickDoneBg)
                        .cornerRadius(5.dp)
                        .then(
                            if (appIntent != null)
                                GlanceModifier.clickable(actionStartActivity(appIntent))
                            else GlanceModifier
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        "✓",
                        style = TextStyle(
                            color      = ColorProvider(Color.White),
                            fontSize   = 11.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign  = TextAlign.Center,
                        ),
                    )
                }

                // Reached only when the entry is unlocked but not yet completed; this is the one
                // state whose tap sends the tick broadcast.
                entry.isUnlocked -> Box(
                    modifier = GlanceModifier
                        .size(22.dp)
                        .background(TTickOpenBg)
                        .cornerRadius(5.dp)
                        .clickable(actionSendBroadcast(tickIntent)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        "○",
                        style = TextStyle(
                            color      = ColorProvider(Color.White),
                            fontSize   = 11.sp,
                            fontWeight = FontWeight.Normal,
                            textAlign  = TextAlign.Center,
                        ),
                    )
                }

                else -> Box(
                    modifier = GlanceModifier
                        .size(22.dp)
                        .background(TTickLockBg)
                        .cornerRadius(5.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // A locked entry has no click action at all, and its mark uses the same dim
                    // colour as its name and time.
                    Text(
                        "◌",
                        style = TextStyle(
                            color     = TWhiteDim,
                            fontSize  = 9.sp,
                            textAlign = TextAlign.Center,
                        ),
                    )
                }
            }
        }
    }
}

/**
 * Draws the full widget body for already-loaded data and does no loading itself; callers pass in
 * the data to show.
 */
@Composable
fun PrayerThinContent(context: Context, data: PrayerWidgetData) {
    // getLaunchIntentForPackage can return null. In that case the corner button is left out and
    // completed ticks get no click action. FLAG_ACTIVITY_NEW_TASK is needed because the activity
    // is started from outside any existing task.
    val appIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
        putExtra("widget_deeplink", "prayer_tracker")
    }

    // Box children are stacked in declaration order. The glass overlay and the 1dp gold line are
    // drawn first, so the row sits above them, and the gold line lands along the top edge because
    // of the default top-start alignment.
    Box(
        modifier = GlanceModifier
            .fillMaxSize()
            .background(TDeepTeal)
            .cornerRadius(14.dp),
    ) {
        Box(modifier = GlanceModifier.fillMaxSize().background(TGlassOver)) {}
        Box(modifier = GlanceModifier.fillMaxWidth().height(1.dp).background(TGoldEdge)) {}

        Row(
            modifier          = GlanceModifier.fillMaxSize().padding(horizontal = 4.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // defaultWeight splits the width equally. For example, with five entries each column
            // gets one fifth of the width left after the 4dp horizontal padding.
            data.prayers.forEach { entry ->
                PrayerColumn(
                    modifier  = GlanceModifier.defaultWeight(),
                    context   = context,
                    entry     = entry,
                    appIntent = appIntent,
                )
            }
        }

        // App icon opener top-right
        if (appIntent != null) {
            // This full-size box is declared after the row, so it is drawn on top of it. Only its
            // 18dp corner button takes taps, and that button covers part of the rightmost column's
            // top area.
            Box(
                modifier         = GlanceModifier.fillMaxSize().padding(4.dp),
                contentAlignment = Alignment.TopEnd,
            ) {
                Box(
                    modifier = GlanceModifier
                        .size(18.dp)
                        .background(TAppBtnBg)
                        .cornerRadius(9.dp)
                        .clickable(actionStartActivity(appIntent)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        "📖",
                        style = TextStyle(color = ColorProvider(Color.White), fontSize = 8.sp, textAlign = TextAlign.Center),
                    )
                }
            }
        }
    }
}

/**
 * The public colours can also be used by other files in the package; the private ones are visible
 * only inside this file.
 */
val TDeepTeal = ColorProvider(Color(0xFF0A5E4E))
private val TGlassOver = ColorProvider(Color.White.copy(alpha = 0.06f))
private val TGoldEdge = ColorProvider(Color(0xFFE8A23B).copy(alpha = 0.55f))
val TBrightAqua = ColorProvider(Color(0xFF20C5B1))
val TGlowAqua = ColorProvider(Color(0xFF40E8D0))
private val TWhite = ColorProvider(Color.White)
private val TWhiteFade = ColorProvider(Color.White.copy(alpha = 0.55f))
val TWhiteDim = ColorProvider(Color.White.copy(alpha = 0.28f))
/**
 * This is the same hue as TGlowAqua at 14% alpha, so the current column's tint matches its
 * highlighted name.
 */
private val TCurrColBg = ColorProvider(Color(0xFF40E8D0).copy(alpha = 0.14f))
/**
 * The done tick is the solid, full-strength aqua, unlike the translucent white fills of the open
 * and locked ticks.
 */
private val TTickDoneBg = ColorProvider(Color(0xFF40E8D0))
private val TTickOpenBg = ColorProvider(Color.White.copy(alpha = 0.14f))
private val TTickLockBg = ColorProvider(Color.White.copy(alpha = 0.06f))
private val TAppBtnBg = ColorProvider(Color.White.copy(alpha = 0.10f))
