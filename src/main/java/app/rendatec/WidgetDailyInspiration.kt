/*
 * Renders a home-screen widget that shows a daily Quran verse or hadith, built with Glance. The
 * widget class checks supporter status first. Non-supporters get the locked placeholder. For
 * everyone else, the data from WidgetData.loadDailyInspiration is passed to
 * DailyInspirationContent. That composable derives launch and share intents, labels and colors
 * from data.sourceType. It then lays out a header, a tappable text card and a footer with the
 * reference and a share button. The file-private I-prefixed ColorProvider values supply every
 * color the layout uses.
 */
package app.rendatec

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

class WidgetDailyInspiration : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Non-supporters only get the locked placeholder; provideContent never returns
        if (!SupportPromptManager.isSupporter(context)) {
            provideContent {
                LockedWidgetContent(context, R.drawable.widget_locked_daily_inspiration, compact = false)
            }
        }
        
        // Reached only by supporters; the data is loaded once per provideGlance call and handed to
        // the composable as a fixed value.
        val data = WidgetData.loadDailyInspiration(context)
        
        provideContent {
            DailyInspirationContent(context, data)
        }
    }
}

/**
 * Several colors reuse one base color at different alphas, and some are identical: ICardBg and
 * IGlassOver are both white at 0.06, and IQuranText holds the same value as IGlowAqua.
 */
private val IDeepTeal      = ColorProvider(Color(0xFF0A5E4E))
private val IGlassOver     = ColorProvider(Color.White.copy(alpha = 0.06f))
private val IGoldEdge      = ColorProvider(Color(0xFFE8A23B).copy(alpha = 0.55f))
private val IBrightAqua    = ColorProvider(Color(0xFF20C5B1))
private val IGlowAqua      = ColorProvider(Color(0xFF40E8D0))
private val IWhite         = ColorProvider(Color.White)
private val IWhiteSoft     = ColorProvider(Color.White.copy(alpha = 0.94f))
private val ICardBg        = ColorProvider(Color.White.copy(alpha = 0.06f))
private val ITopLine       = ColorProvider(Color(0xFF40E8D0).copy(alpha = 0.45f))
private val IShareBg       = ColorProvider(Color(0xFF20C5B1).copy(alpha = 0.20f))
private val IQuranBadge    = ColorProvider(Color(0xFF40E8D0).copy(alpha = 0.18f))
private val IBukhariBadge  = ColorProvider(Color(0xFFE8A23B).copy(alpha = 0.20f))
private val IMuslimBadge   = ColorProvider(Color(0xFF9B8EDF).copy(alpha = 0.20f))
private val IQuranText     = ColorProvider(Color(0xFF40E8D0))
private val IBukhariText   = ColorProvider(Color(0xFFE8A23B))
private val IMuslimText    = ColorProvider(Color(0xFFB8ADFF))

@Composable
internal fun DailyInspirationContent(context: Context, data: DailyInspirationData) {
    // Reopens this app's own launcher activity, and the extras tell it what to show.
    // getLaunchIntentForPackage may return null; then no extras are set and the text card below
    // gets no click action. Assigning flags replaces any flags already on the returned intent
    // rather than adding to them.
    val launchIntent = context.packageManager
        .getLaunchIntentForPackage(context.packageName)
        ?.apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            when (data.sourceType) {
                // Only the Quran branch carries a position; for example, surah 2 and ayah 255
                // arrive as the "surah" and "ayah" extras. The hadith branches pass just the
                // collection name and no number.
                DailySourceType.QURAN -> {
                    putExtra("widget_deeplink", "quran_ayah")
                    putExtra("surah", data.surahNumber)
                    putExtra("ayah", data.ayahNumber)
                }
                DailySourceType.BUKHARI -> {
                    putExtra("widget_deeplink", "hadith")
                    putExtra("hadith_source", "bukhari")
                }
                DailySourceType.MUSLIM -> {
                    putExtra("widget_deeplink", "hadith")
                    putExtra("hadith_source", "muslim")
                }
            }
        }

    // A second intent from a separate lookup, so the share extra never mixes with the deeplink
    // extras above. A null result here likewise leaves the share button without a click action.
    val shareIntent = context.packageManager
        .getLaunchIntentForPackage(context.packageName)
        ?.apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("widget_deeplink", "share_daily")
        }

    // The five SourceStyle components are destructured by position, so the argument order in each
    // branch must match the names on the left. For both hadith sources the reference color equals
    // the badge text color, while the Quran branch passes IGlowAqua separately.
    val (emoji, typeName, badgeBg, badgeTextColor, refColor) = when (data.sourceType) {
        DailySourceType.QURAN   -> SourceStyle("📖", "Verse of the Day",  IQuranBadge,   IQuranText,   IGlowAqua)
        DailySourceType.BUKHARI -> SourceStyle("📜", "Hadith of the Day", IBukhariBadge, IBukhariText, IBukhariText)
        DailySourceType.MUSLIM  -> SourceStyle("📜", "Hadith of the Day", IMuslimBadge,  IMuslimText,  IMuslimText)
    }

    // The three when expressions have no else branch, so adding a DailySourceType value forces
    // each of them to be updated. For example, BUKHARI gives the header "Hadith of the Day" with
    // the badge "Sahih al-Bukhari", so the badge is the only element that tells the two hadith
    // sources apart.
    val badgeLabel = when (data.sourceType) {
        DailySourceType.QURAN   -> "Al-Quran"
        DailySourceType.BUKHARI -> "Sahih al-Bukhari"
        DailySourceType.MUSLIM  -> "Sahih Muslim"
    }

    // Children of a Box stack in order, with each later child drawn over the earlier ones. The
    // three decorative boxes sit at the top-start corner, where the 1dp gold line lies under the
    // 2dp aqua line. The content column comes last, so it is drawn above all of them.
    Box(
        modifier = GlanceModifier
            .fillMaxSize()
            .background(IDeepTeal)
            .cornerRadius(16.dp)
    ) {
        // Glass overlay
        Box(
            modifier = GlanceModifier.fillMaxSize().background(IGlassOver),
            content = {}
        )
        // Gold top edge
        Box(
            modifier = GlanceModifier.fillMaxWidth().height(1.dp).background(IGoldEdge),
            content = {}
        )
        // Aqua glow line
        Box(
            modifier = GlanceModifier.fillMaxWidth().height(2.dp).background(ITopLine),
            content = {}
        )

        Column(
            modifier = GlanceModifier
                .fillMaxSize()
                .padding(horizontal = 14.dp, vertical = 10.dp)
        ) {
            // Header
            Row(
                modifier = GlanceModifier.fillMaxWidth().padding(bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = emoji,
                    modifier = GlanceModifier.padding(end = 7.dp),
                    style = TextStyle(fontSize = 15.sp)
                )
                // defaultWeight lets the title absorb the row's spare width, which pushes the
                // source badge against the right edge.
                Text(
                    text = typeName,
                    modifier = GlanceModifier.defaultWeight(),
                    style = TextStyle(color = IWhite, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                )
                Box(
                    modifier = GlanceModifier
                        .background(badgeBg)
                        .cornerRadius(20.dp)
                        .padding(horizontal = 8.dp, vertical = 3.dp),
                    content = {
                        Text(
                            text = badgeLabel,
                            style = TextStyle(color = badgeTextColor, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                        )
                    }
                )
            }

            // Text card
            Box(
                modifier = GlanceModifier
                    .fillMaxWidth()
                    .defaultWeight()
                    .background(ICardBg)
                    .cornerRadius(12.dp)
                    .padding(horizontal = 14.dp, vertical = 12.dp)
                    .then(
                        if (launchIntent != null)
                            GlanceModifier.clickable(actionStartActivity(launchIntent))
                        else GlanceModifier
                    )
            ) {
                // The card's defaultWeight gives it whatever height is left after the header,
                // spacer and footer. Long text is cut at six lines instead of enlarging the card.
                Text(
                    text = data.mainText,
                    modifier = GlanceModifier.fillMaxWidth(),
                    style = TextStyle(color = IWhiteSoft, fontSize = 14.sp, fontWeight = FontWeight.Medium),
                    maxLines = 6
                )
            }

            Spacer(modifier = GlanceModifier.height(7.dp))

            // Footer
            Row(
                modifier = GlanceModifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The reference takes the remaining width and stays on one line, so a long
                // citation cannot squeeze the share button.
                Text(
                    text = data.reference,
                    modifier = GlanceModifier.defaultWeight().padding(end = 8.dp),
                    style = TextStyle(color = refColor, fontSize = 10.sp, fontWeight = FontWeight.Medium),
                    maxLines = 1
                )
                // Tapping here always sends "share_daily", whatever the sourceType; the receiving
                // activity has to work out on its own what to share.
                Box(
                    modifier = GlanceModifier
                        .background(IShareBg)
                        .cornerRadius(20.dp)
                        .then(
                            if (shareIntent != null)
                                GlanceModifier.clickable(actionStartActivity(shareIntent))
                            else GlanceModifier
                        )
                        .padding(horizontal = 12.dp, vertical = 5.dp),
                    contentAlignment = Alignment.Center,
                    content = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = "↗",
                                style = TextStyle(color = IBrightAqua, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                            )
                            Spacer(modifier = GlanceModifier.width(4.dp))
                            Text(
                                text = "Share",
                                style = TextStyle(color = IBrightAqua, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                            )
                        }
                    }
                )
            }
        }
    }
}
