/*
 * Holds ready-made composable lambdas as vals on one object, so each lambda is built once, when
 * the object is first used, and every read returns that same instance. Lambdas with a ColumnScope
 * receiver can only be invoked from a ColumnScope, such as inside a Column. Lambdas with a
 * RowScope receiver need a RowScope caller, and the icons and notes take no receiver at all. The
 * content blocks build their text through OBBodyText, OBHighlightRow, OBWidgetLabel,
 * WidgetScreenshot and CertRow, and colour it with OBDeepTeal, OBAmber and OBGlowAqua. Nothing
 * here holds state, and each lambda emits its children top to bottom in source order.
 */
package app.rendatec

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Mosque
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Cached composable lambdas for OnboardingOverlay.kt */
internal object OnboardingOverlaySingletons {

  /**
   * Unlike the other tab icons, this one loads a drawable resource through painterResource rather
   * than an Icons.Default vector. The null contentDescription leaves it unlabelled for
   * accessibility services, so any spoken label has to come from the surrounding UI.
   */
  internal val quranTabIcon: @Composable () -> Unit = {
    Icon(
      painter = painterResource(R.drawable.ic_quran),
      contentDescription = null,
      modifier = Modifier.size(22.dp),
      tint = Color.White,
    )
  }

  /**
   * Lays out a dashboard blurb and three highlight rows, then a widgets heading, then two groups
   * of label, screenshot and caption. A 14.dp spacer separates each group, and a 5.dp spacer sits
   * under each screenshot. The assetPath strings are passed exactly as written, including the
   * space in the folder name, so renaming a screenshot file means editing these strings.
   */
  internal val prayerWidgetsContent: @Composable ColumnScope.() -> Unit = {
    OBBodyText(
      text = "Your full analytics dashboard — completion rates, day-of-week patterns, streak history, and a 30-day consistency chart.",
    )
    Spacer(modifier = Modifier.height(10.dp))
    OBHighlightRow(emoji = "🧭", text = "Find Qibla and Plan Your Ibadah shortcuts right at the top")
    OBHighlightRow(emoji = "🔥", text = "Live streak counter — never miss a day")
    OBHighlightRow(emoji = "📈", text = "30-day chart compares regular prayers vs. qadha makeup")
    Spacer(modifier = Modifier.height(14.dp))
    Text(
      text = "📱  Home Screen Widgets",
      fontSize = 14.sp,
      fontWeight = FontWeight.Bold,
      color = OBDeepTeal,
    )
    Spacer(modifier = Modifier.height(4.dp))
    OBBodyText(
      text = "RendaTec supporters get two prayer widgets on their Android home screen:",
    )
    Spacer(modifier = Modifier.height(10.dp))
    OBWidgetLabel(label = "Prayer Times  (4×1)")
    WidgetScreenshot(assetPath = "Widget SS/Prayer 4x1.png")
    Spacer(modifier = Modifier.height(5.dp))
    OBBodyText(
      text = "Next prayer at a glance. Tap each box to mark it done — right from your home screen.",
    )
    Spacer(modifier = Modifier.height(14.dp))
    OBWidgetLabel(label = "Prayer Tracker  (4×2)")
    WidgetScreenshot(assetPath = "Widget SS/Prayer 4x2.png")
    Spacer(modifier = Modifier.height(5.dp))
    OBBodyText(
      text = "Full prayer grid with tick boxes, 30-day completion bars, and month-over-month comparison.",
    )
  }

  /**
   * This has the same wording and styling as the Text inside the Surface of plannerIntroContent, and a
   * change to one does not carry over to the other. A lineHeight of 18.sp over 12.sp text gives
   * 1.5 line spacing.
   */
  internal val plannerTipText: @Composable () -> Unit = {
    Text(
      text = "Open the Planner anytime to see when the next sunnah fast falls, plan your qadha, or count down to Ramadan and Eid.",
      fontSize = 12.sp,
      lineHeight = 18.sp,
      color = OBDeepTeal,
      modifier = Modifier.padding(12.dp),
    )
  }

  /**
   * This icon keeps the same 22.dp size and White tint as the other three tab icons, so the tabs
   * stay the same size and colour as each other only if all four are edited together.
   */
  internal val plannerTabIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.CalendarMonth,
      contentDescription = null,
      modifier = Modifier.size(22.dp),
      tint = Color.White,
    )
  }

  /**
   * Two spaces after the emoji give the visual gap; the Text has no padding or spacer of its own,
   * unlike supportersBadge.
   */
  internal val supportButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "❤️  Support RendaTec",
      fontSize = 15.sp,
      color = Color.White,
      fontWeight = FontWeight.Bold,
    )
  }

  /**
   * The padding sits on the Text itself, so a background or border added by the caller extends
   * 7.dp on each side and 2.dp above and below the 9.sp glyphs.
   */
  internal val supportersBadge: @Composable () -> Unit = {
    Text(
      text = "RendaTec Supporters",
      fontSize = 9.sp,
      color = OBAmber,
      fontWeight = FontWeight.Bold,
      modifier = Modifier.padding(horizontal = 7.dp, vertical = 2.dp),
    )
  }

  /**
   * The Restaurant vector uses the same size and tint values as the other tab icons.
   */
  internal val halalTabIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Restaurant,
      contentDescription = null,
      modifier = Modifier.size(22.dp),
      tint = Color.White,
    )
  }

  /**
   * Explains the two listing categories, then shows one CertRow per certifying body, then a tinted
   * note. The counts are plain strings, so "13,000+" and "41" appear exactly as typed, with no
   * number formatting. The rows run from the largest count (13,000+) down to the smallest (41)
   * only because of the order they are listed in.
   */
  internal val halalDirectoryContent: @Composable ColumnScope.() -> Unit = {
    OBBodyText(text = "We list halal restaurants in two categories:")
    Spacer(modifier = Modifier.height(8.dp))
    OBHighlightRow(emoji = "✅", text = "Officially certified — verified by a recognised halal body")
    OBHighlightRow(emoji = "📍", text = "Self-declared — restaurant identifies as halal through its listing")
    Spacer(modifier = Modifier.height(14.dp))
    Text(
      text = "Certified restaurants in our directory",
      fontSize = 13.sp,
      fontWeight = FontWeight.SemiBold,
      color = OBDeepTeal,
    )
    Spacer(modifier = Modifier.height(8.dp))
    CertRow(flag = "🇲🇾", body = "JAKIM Malaysia", count = "13,000+")
    CertRow(flag = "🇧🇳", body = "KHEU Brunei", count = "1,500+")
    CertRow(flag = "🇸🇬", body = "MUIS Singapore", count = "500+")
    CertRow(flag = "🇬🇧", body = "HMC United Kingdom", count = "400+")
    CertRow(flag = "🇯🇵", body = "JHF Japan", count = "41")
    Spacer(modifier = Modifier.height(10.dp))
    Surface(
      modifier = Modifier.fillMaxWidth(),
      shape = RoundedCornerShape(10.dp),
      color = OBGlowAqua.copy(alpha = 0.12f),
    ) {
      // The padding is on the Text inside the Surface, so the faint OBGlowAqua fill (alpha 0.12)
      // extends 12.dp beyond the words on every side, up to the 10.dp rounded corners.
      Text(
        text = "Plus thousands of self-declared spots from Malaysia, Australia, UK, Japan, and 30+ more countries.",
        fontSize = 12.sp,
        lineHeight = 18.sp,
        color = OBDeepTeal,
        modifier = Modifier.padding(12.dp),
      )
    }
  }

  /**
   * The Mosque vector uses the same 22.dp size and White tint as the other tab icons.
   */
  internal val prayerTabIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Mosque,
      contentDescription = null,
      modifier = Modifier.size(22.dp),
      tint = Color.White,
    )
  }

  /**
   * The leading 0xFF is the alpha byte and makes the colour opaque. Color(0x6B3800) without it
   * would have zero alpha and draw nothing. The text matches the Surface content in
   * quranSupportContent.
   */
  internal val supporterWidgetsNote: @Composable () -> Unit = {
    Text(
      text = "All 4 home screen widgets are available to RendaTec supporters who help keep the app free for the community.",
      fontSize = 12.sp,
      lineHeight = 18.sp,
      color = Color(0xFF6B3800),
      modifier = Modifier.padding(12.dp),
    )
  }

  /**
   * The text and styling are identical to the Text inside the Surface of halalDirectoryContent, so
   * edits must be made in both places.
   */
  internal val selfDeclaredSpotsNote: @Composable () -> Unit = {
    Text(
      text = "Plus thousands of self-declared spots from Malaysia, Australia, UK, Japan, and 30+ more countries.",
      fontSize = 12.sp,
      lineHeight = 18.sp,
      color = OBDeepTeal,
      modifier = Modifier.padding(12.dp),
    )
  }

  /**
   * This label uses OBDeepTeal at the default weight, whereas supportButtonLabel uses bold White
   * text, so the two labels need backgrounds of different contrast.
   */
  internal val gotItButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Got it — let's go 🙏", fontSize = 14.sp, color = OBDeepTeal)
  }

  /**
   * Shows four highlight rows first, then a Supporter Widgets heading, then two groups of label,
   * screenshot and caption, and ends with an amber note. The asset file names, such as
   * "Dailyinspiration.png", are used with their exact casing and spelling.
   */
  internal val quranSupportContent: @Composable ColumnScope.() -> Unit = {
    OBHighlightRow(emoji = "📖", text = "Browse all 114 surahs with audio recitation")
    OBHighlightRow(emoji = "🗺️", text = "Quran Journey — track your reading progress surah by surah")
    OBHighlightRow(emoji = "🌍", text = "4 translations: English, Malay, Indonesian, and more")
    OBHighlightRow(emoji = "📜", text = "Sahih al-Bukhari and Sahih Muslim hadith collections")
    Spacer(modifier = Modifier.height(14.dp))
    Text(
      text = "📱  Supporter Widgets",
      fontSize = 14.sp,
      fontWeight = FontWeight.Bold,
      color = OBDeepTeal,
    )
    Spacer(modifier = Modifier.height(4.dp))
    OBBodyText(text = "RendaTec supporters get 4 home screen widgets:")
    Spacer(modifier = Modifier.height(8.dp))
    OBWidgetLabel(label = "Quran Journey  (4×2)")
    WidgetScreenshot(assetPath = "Widget SS/QuranJourney.png")
    Spacer(modifier = Modifier.height(5.dp))
    OBBodyText(
      text = "Last read surah, verse, and two progress bars — overall Quran and current surah.",
    )
    Spacer(modifier = Modifier.height(14.dp))
    OBWidgetLabel(label = "Daily Inspiration  (4×2)")
    WidgetScreenshot(assetPath = "Widget SS/Dailyinspiration.png")
    Spacer(modifier = Modifier.height(5.dp))
    OBBodyText(
      text = "A fresh Quranic verse, Bukhari, or Muslim hadith every day. Share directly from the widget.",
    )
    Spacer(modifier = Modifier.height(10.dp))
    Surface(
      modifier = Modifier.fillMaxWidth(),
      shape = RoundedCornerShape(12.dp),
      color = OBAmber.copy(alpha = 0.1f),
    ) {
      // This amber box uses 12.dp corners and 0.1 alpha, while the aqua boxes in this object use
      // 10.dp and 0.12. Making the two kinds of box match means changing both the shape and the
      // alpha here.
      Text(
        text = "All 4 home screen widgets are available to RendaTec supporters who help keep the app free for the community.",
        fontSize = 12.sp,
        lineHeight = 18.sp,
        color = Color(0xFF6B3800),
        modifier = Modifier.padding(12.dp),
      )
    }
  }

  /**
   * Shows a one-line intro, a 14.dp gap and five highlight rows, followed by a 10.dp gap and a
   * tinted tip box.
   */
  internal val plannerIntroContent: @Composable ColumnScope.() -> Unit = {
    OBBodyText(
      text = "Your Islamic calendar and worship planner — fasting, qadha, and Hijri dates in one place.",
    )
    Spacer(modifier = Modifier.height(14.dp))
    OBHighlightRow(emoji = "🗓️", text = "Side-by-side Hijri and Gregorian calendar — 24 months back, 12 months forward")
    OBHighlightRow(emoji = "✨", text = "Sunnah days highlighted: Mondays, Thursdays, Ayyam al-Bid, Day of Arafah, Ashura, 6 of Shawwal")
    OBHighlightRow(emoji = "🌙", text = "Qadha (missed fasts) tracker with live countdown to next Ramadan")
    OBHighlightRow(emoji = "🔔", text = "Optional reminders for fasts and key Islamic dates")
    OBHighlightRow(emoji = "👩", text = "Optional private menses tracking for Muslimah users — cycle insights and purification reminders")
    Spacer(modifier = Modifier.height(10.dp))
    Surface(
      modifier = Modifier.fillMaxWidth(),
      shape = RoundedCornerShape(10.dp),
      color = OBGlowAqua.copy(alpha = 0.12f),
    ) {
      // This box is wrapped in the same Surface settings as the halal directory note, 10.dp
      // corners with OBGlowAqua at 0.12 alpha, so the two tip boxes look alike.
      Text(
        text = "Open the Planner anytime to see when the next sunnah fast falls, plan your qadha, or count down to Ramadan and Eid.",
        fontSize = 12.sp,
        lineHeight = 18.sp,
        color = OBDeepTeal,
        modifier = Modifier.padding(12.dp),
      )
    }
  }
}
