package app.rendatec

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.ContentScale
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.Spacer
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

/**
 * Locked-preview widget.
 *
 * The palette is hardcoded here as private file-scope values rather than
 * provided through composition locals.
 *
 * Palette:
 *   - LDeepTeal  = #0A5E4E (widget background)
 *   - LScrim     = #0A5E4E at 0.62 alpha
 *   - LGoldEdge  = #E8A23B at 0.55 alpha (top hairline)
 *   - LCardBg    = white (cards)
 *   - LBrightAqua = #20C5B1 (title)
 *   - LDeepText  = #0A5E4E
 *   - LMutedText = #0A5E4E at 0.75 alpha (sub-line)
 * The blurred preview image provides the depth behind the scrim + card.
 */

// Brand-palette ColorProviders.
private val LDeepTeal = ColorProvider(Color(0xFF0A5E4E))
/**
 * At 0.62 alpha the blurred preview still shows through behind the card.
 */
private val LScrim = ColorProvider(Color(0xFF0A5E4E).copy(alpha = 0.62f))
private val LGoldEdge = ColorProvider(Color(0xFFE8A23B).copy(alpha = 0.55f))
private val LCardBg = ColorProvider(Color.White)
private val LBrightAqua = ColorProvider(Color(0xFF20C5B1))
private val LDeepText = ColorProvider(Color(0xFF0A5E4E))
private val LMutedText = ColorProvider(Color(0xFF0A5E4E).copy(alpha = 0.75f))
private val LWhite = ColorProvider(Color.White)

/**
 * Locked-state widget content. [compact] chooses between the compact and
 * the full card layout; the palette is always the fixed locked palette.
 *
 * Tapping any part of the widget surface launches the app with
 * `widget_deeplink=show_support_sheet`.
 */
@Composable
fun LockedWidgetContent(
    context: Context,
    blurredPreviewRes: Int,
    compact: Boolean = false,
) {
    // getLaunchIntentForPackage returns null when the package has no launcher entry; the widget
    // then renders but does nothing on tap.
    val intent: Intent? = context.packageManager
        .getLaunchIntentForPackage(context.packageName)
        ?.apply {
            // Starting an activity from a widget happens outside any activity task, so NEW_TASK is
            // needed. Assigning flags replaces any flags the launch intent already carried.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The app reads this extra on launch to decide which screen to open.
            putExtra("widget_deeplink", "show_support_sheet")
        }
    val rootMod = GlanceModifier
        .fillMaxSize()
        .background(LDeepTeal)
        .cornerRadius(16.dp)
    // With a null intent the plain modifier is used, so the surface is not clickable at all.
    val clickableMod = if (intent != null) {
        GlanceModifier.clickable(actionStartActivity(intent))
    } else {
        GlanceModifier
    }
    // Box children draw in order, so each later child sits on top of the earlier ones: preview,
    // scrim, hairline, card. Reordering them would hide the card or the preview.
    Box(modifier = rootMod.then(clickableMod)) {
        // 1) Blurred preview as backdrop.
        Image(
            provider = ImageProvider(blurredPreviewRes),
            contentDescription = null,
            modifier = GlanceModifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // 2) Deep-teal scrim at alpha 0.62 over the preview.
        Box(modifier = GlanceModifier.fillMaxSize().background(LScrim)) {}
        // 3) 1dp gold hairline at the top edge.
        Box(
            modifier = GlanceModifier.fillMaxWidth().height(1.dp).background(LGoldEdge),
        ) {}
        // 4) Content card (centered).
        Box(
            modifier = GlanceModifier.fillMaxSize().padding(horizontal = 18.dp, vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Both cards show the same two strings and differ only in sizes and padding.
            if (compact) LockedCardCompact() else LockedCardFull()
        }
    }
}

/**
 * Compact variant uses an 18dp icon with 13sp and 10sp text, compared with 26dp, 15sp and 11sp in
 * the full card.
 */
@Composable
private fun LockedCardCompact() {
    // Compact lock card: icon next to title and tagline.
    Box(
        modifier = GlanceModifier
            .background(LCardBg)
            .cornerRadius(12.dp)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Image(
                provider = ImageProvider(R.drawable.ic_widget_lock_compact),
                contentDescription = null, // decorative
                modifier = GlanceModifier.size(18.dp),
            )
            TextSpacer(width = 8)
            // The title is held to one line and the tagline to two, so long translations truncate
            // instead of growing the card.
            Column {
                Text(
                    text = LocalContext.current.getString(R.string.widget_locked_title),
                    style = TextStyle(
                        color = LBrightAqua,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                    ),
                    maxLines = 1,
                )
                TextSpacer(height = 1)
                Text(
                    text = LocalContext.current.getString(R.string.widget_locked_tagline_short),
                    style = TextStyle(
                        color = LMutedText,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Medium,
                    ),
                    maxLines = 2,
                )
            }
        }
    }
}

@Composable
private fun LockedCardFull() {
    // The card wraps its content. The outer padding of 18dp and 12dp keeps it off the widget
    // edges.
    Box(
        modifier = GlanceModifier
            .background(LCardBg)
            .cornerRadius(14.dp)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Image(
                provider = ImageProvider(R.drawable.sw360dp_lock),
                contentDescription = null, // decorative
                modifier = GlanceModifier.size(26.dp),
            )
            TextSpacer(width = 10)
            Column {
                Text(
                    text = LocalContext.current.getString(R.string.widget_locked_title),
                    style = TextStyle(
                        color = LBrightAqua,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                    ),
                    maxLines = 1,
                )
                TextSpacer(height = 2)
                Text(
                    text = LocalContext.current.getString(R.string.widget_locked_tagline_short),
                    style = TextStyle(
                        color = LMutedText,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                    ),
                    maxLines = 2,
                )
            }
        }
    }
}

/** A Glance spacer of the given width and height in dp. */
@Composable
private fun TextSpacer(width: Int = 0, height: Int = 0) {
    Spacer(GlanceModifier.width(width.dp).height(height.dp))
}
