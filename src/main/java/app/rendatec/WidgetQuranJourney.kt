/*
 * Draws the Quran Journey widget: a header with an optional khatam badge, then either a start
 * prompt or a last-read card with two progress bars and a Continue pill. WidgetQuranJourney shows
 * a locked layout to non-supporters. Otherwise it loads QuranWidgetData once from WidgetData and
 * passes it to QuranJourneyContent, which works out both fractions and draws each bar through
 * ProgressRow. The whole widget is a single click target that starts the app's launch activity
 * with a deep-link extra and the last surah and ayah numbers.
 */
package app.rendatec

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.LocalSize
import androidx.glance.action.clickable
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
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

class WidgetQuranJourney : GlanceAppWidget() {
    /**
     * Exact mode makes LocalSize give the real widget width used for progressBarWidth.
     */
    override val sizeMode = SizeMode.Exact

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // provideContent does not return, so non-supporters see only the locked layout and no
        // Quran data is loaded for them.
        if (!SupportPromptManager.isSupporter(context)) {
            provideContent {
                LockedWidgetContent(context, R.drawable.widget_locked_quran_journey, false)
            }
        }
        // The data is read once per provideGlance call. The composition uses this snapshot and
        // does not read Glance state, so it shows what was loaded when the session started.
        val data = WidgetData.loadQuranData(context)
        provideContent {
            QuranJourneyContent(context, data)
        }
    }
}

// ══════════════════════════════════════════════════════════════════════════════
//  COLOUR PALETTE — Deep Teal + Bright Aqua
// ══════════════════════════════════════════════════════════════════════════════

private val QDeepTeal    = ColorProvider(Color(0xFF0A5E4E))   // dark teal background
private val QBrightAqua  = ColorProvider(Color(0xFF20C5B1))   // primary accent — aqua/mint
private val QGlowAqua    = ColorProvider(Color(0xFF40E8D0))   // light glowing aqua
private val QWhite       = ColorProvider(Color.White)
private val QWhiteFade   = ColorProvider(Color(0x99FFFFFF))   // 60% white
private val QAmber       = ColorProvider(Color(0xFFE8A23B))   // khatam milestone gold
private val QGlassOver   = ColorProvider(Color.White.copy(alpha = 0.06f))          // frosted glass sheen
private val QGoldEdge    = ColorProvider(Color(0xFFE8A23B).copy(alpha = 0.55f))    // gold accent line at top
private val QTrack       = ColorProvider(Color(0x26FFFFFF))   // dim progress bar track
private val QCardBg      = ColorProvider(Color(0xFF40E8D0).copy(alpha = 0.12f))    // last read card background

// ══════════════════════════════════════════════════════════════════════════════
//  WIDGET CONTENT
// ══════════════════════════════════════════════════════════════════════════════

@Composable
fun QuranJourneyContent(context: Context, data: QuranWidgetData) {
    val widgetSize   = LocalSize.current
    // The 28dp is the column's 14dp horizontal padding on each side. The 40dp floor keeps a bar
    // drawable on very narrow widgets.
    val progressBarWidth = (widgetSize.width - 28.dp).coerceAtLeast(40.dp)
    // Overall progress is counted in surahs, not verses. Example: surah 57 gives 57 / 114 = 0.5,
    // shown as 50% of the Quran.
    val quranPct     = (data.lastSurahNumber / 114f).coerceIn(0f, 1f)
    // Example: verse 143 of 286 gives 0.5, shown as 50%. A total of 0 gives 0 and avoids a
    // division by zero.
    val surahPct     = if (data.totalAyahsInSurah > 0)
        (data.lastAyahInSurah.toFloat() / data.totalAyahsInSurah).coerceIn(0f, 1f)
        else 0f

    // The extra picks between starting and continuing, and the surah and ayah extras carry the
    // last position. When the package has no launch activity this is null and the widget gets no
    // click.
    val deepLinkAction = context.packageManager
        .getLaunchIntentForPackage(context.packageName)?.apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("widget_deeplink", if (data.started) "quran_journey_continue" else "quran_journey_start")
            putExtra("surah", data.lastSurahNumber)
            putExtra("ayah", data.lastAyahInSurah)
        }?.let { actionStartActivity(it) }

    Box(
        modifier = GlanceModifier
            .fillMaxSize()
            .background(QDeepTeal)
            .cornerRadius(16.dp)
            .then(if (deepLinkAction != null) GlanceModifier.clickable(deepLinkAction) else GlanceModifier),
    ) {
        // Frosted glass overlay
        Box(modifier = GlanceModifier.fillMaxSize().background(QGlassOver)) {}

        // Gold accent line at the very top
        Box(modifier = GlanceModifier.fillMaxWidth().height(1.dp)
            .background(QGoldEdge)) {}

        Column(
            modifier = GlanceModifier
                .fillMaxSize()
                .padding(horizontal = 14.dp, vertical = 10.dp),
        ) {
            // ── Header ────────────────────────────────────────────────────────
            Row(
                modifier = GlanceModifier.fillMaxWidth().padding(bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(text = "📖", style = TextStyle(fontSize = 15.sp),
                    modifier = GlanceModifier.padding(end = 7.dp))
                Text(
                    text = "Quran Journey",
                    style = TextStyle(color = QWhite, fontSize = 14.sp, fontWeight = FontWeight.Bold),
                    modifier = GlanceModifier.defaultWeight(),
                )
                // The badge appears only after at least one khatam. With a count of 0 the title
                // takes the full row.
                if (data.khatamCount > 0) {
                    Box(
                        modifier = GlanceModifier
                            .background(ColorProvider(Color(0xFFE8A23B).copy(alpha = 0.22f)))
                            .cornerRadius(20.dp)
                            .padding(horizontal = 8.dp, vertical = 3.dp),
                    ) {
                        Text(
                            text = "🌙 ${data.khatamCount}× Khatam",
                            style = TextStyle(color = QAmber, fontSize = 9.sp, fontWeight = FontWeight.Bold),
                        )
                    }
                }
            }

            // Before any reading, only the header and a centred start prompt are drawn.
            if (!data.started) {
                // ── Empty state ───────────────────────────────────────────────
                Box(
                    modifier = GlanceModifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            text = "Begin your Quran journey",
                            style = TextStyle(color = QWhiteFade, fontSize = 11.sp),
                        )
                        Spacer(modifier = GlanceModifier.height(8.dp))
                        Box(modifier = GlanceModifier
                            .background(QBrightAqua)
                            .cornerRadius(20.dp)
                            .padding(horizontal = 10.dp, vertical = 4.dp)) {
                            Text(
                                text = "Start",
                                style = TextStyle(color = QDeepTeal, fontSize = 9.sp, fontWeight = FontWeight.Bold),
                            )
                        }
                    }
                }
                // This ends the Column's content early, so the last-read card, bars and Continue
                // row are skipped in the not-started state.
                return@Column
            }

            // ── Last read card ─────────────────────────────────────────────────
            Box(modifier = GlanceModifier.fillMaxWidth()
                .background(QCardBg)
                .cornerRadius(10.dp)
                .padding(horizontal = 12.dp, vertical = 8.dp)) {
                Column {
                    Text("Last read",
                        style = TextStyle(color = QGlowAqua, fontSize = 9.sp, fontWeight = FontWeight.Medium))
                    Spacer(modifier = GlanceModifier.height(2.dp))
                    Row(modifier = GlanceModifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically) {
                        Text(text = data.lastSurahName,
                            style = TextStyle(color = QWhite, fontSize = 15.sp, fontWeight = FontWeight.Bold),
                            modifier = GlanceModifier.defaultWeight())
                        Box(modifier = GlanceModifier
                            .background(ColorProvider(Color(0x1FFFFFFF)))
                            .cornerRadius(6.dp)
                            .padding(horizontal = 7.dp, vertical = 3.dp)) {
                            Text("S${data.lastSurahNumber}",
                                style = TextStyle(color = QGlowAqua, fontSize = 9.sp, fontWeight = FontWeight.Bold))
                        }
                    }
                    // This text shows the stored numbers as they are, while the surah bar uses the
                    // clamped surahPct.
                    Text(text = "Verse ${data.lastAyahInSurah} of ${data.totalAyahsInSurah}",
                        style = TextStyle(color = QWhiteFade, fontSize = 10.sp))
                }
            }

            Spacer(modifier = GlanceModifier.height(8.dp))

            // ── Quran overall progress ─────────────────────────────────────────
            ProgressRow(
                label      = "Quran Progress",
                value      = "${data.lastSurahNumber} / 114 surahs",
                fraction   = quranPct,
                fillColor  = QGlowAqua,
                trackColor = QTrack,
                barWidth   = progressBarWidth,
            )

            Spacer(modifier = GlanceModifier.height(8.dp))

            // ── Current surah progress ─────────────────────────────────────────
            ProgressRow(
                label      = data.lastSurahName,
                value      = "${(surahPct * 100).toInt()}%",
                fraction   = surahPct,
                fillColor  = QBrightAqua,
                trackColor = QTrack,
                barWidth   = progressBarWidth,
            )

            // The weighted spacer takes up the leftover height, pinning the completion row to the
            // bottom of the widget.
            Spacer(modifier = GlanceModifier.defaultWeight())

            // ── Completion label + CTA ─────────────────────────────────────────
            Row(modifier = GlanceModifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "${(quranPct * 100).toInt()}% of the Quran",
                    style = TextStyle(color = QWhiteFade, fontSize = 10.sp),
                    modifier = GlanceModifier.defaultWeight(),
                )
                Box(modifier = GlanceModifier
                    .background(QBrightAqua)
                    .cornerRadius(20.dp)
                    .padding(horizontal = 10.dp, vertical = 4.dp)) {
                    Text(
                        text = "Continue",
                        style = TextStyle(color = QDeepTeal, fontSize = 9.sp, fontWeight = FontWeight.Bold),
                    )
                }
            }
        }
    }
}

// ── Local progress row ────────────────────────────────────────────────────────

@Composable
private fun ProgressRow(
    label: String,
    value: String,
    fraction: Float,
    fillColor: ColorProvider,
    trackColor: ColorProvider,
    barWidth: Dp,
) {
    // The fraction is clamped again here, so a caller passing a value outside 0..1 still gets a
    // fill within the track.
    val safe  = fraction.coerceIn(0f, 1f)
    // Any non-zero fraction gets at least 6dp of fill. Example: 200dp × 0.01 = 2dp, which is
    // raised to 6dp, while 0 gives 0dp and no fill box.
    val fillW = (barWidth * safe).coerceAtLeast(if (safe > 0f) 6.dp else 0.dp)
    Column {
        Row(modifier = GlanceModifier.fillMaxWidth().padding(bottom = 3.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Text(label,
                style = TextStyle(color = ColorProvider(Color(0xA6FFFFFF)), fontSize = 9.sp),
                modifier = GlanceModifier.defaultWeight())
            Text(value,
                style = TextStyle(color = fillColor, fontSize = 9.sp, fontWeight = FontWeight.Bold))
        }
        // The track fills the row, but the fill width comes from the barWidth passed in, so that
        // value should match the track's real width.
        Box(modifier = GlanceModifier.fillMaxWidth().height(6.dp)
            .background(trackColor).cornerRadius(3.dp)) {
            if (fillW > 0.dp) {
                Box(modifier = GlanceModifier.width(fillW).fillMaxHeight()
                    .background(fillColor).cornerRadius(3.dp)) {}
            }
        }
    }
}
