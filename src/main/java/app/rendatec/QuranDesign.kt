/*
 * Renders Quran verse text whose tajweed markup becomes colored, tappable spans, and shows a
 * dialog that explains a tapped rule. It also holds the shared font, text sizes, border and
 * brushes for Quran cards. A raw verse string goes into TajweedAyahText, which parses tags of the
 * form "[key[text]" into an AnnotatedString. Each tagged span is colored from TAJWEED_COLORS and
 * carries its rule key, and a tap is mapped back to that key and passed to onLetterClick.
 * TajweedRulePopup takes a TajweedInfo and a color, which can be looked up in the two maps with
 * that key. Both maps use the same seventeen lowercase keys, so every key the parser accepts has
 * both a color and an info entry.
 */
package app.rendatec

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import app.rendatec.ui.theme.ThemeMuted

/**
 * Compose font family backed by one bundled font resource; verse text and the Arabic lines in the
 * popup both use it.
 */
val AmiriQuranFont = FontFamily(Font(R.font.amiri_quran))

// ── Consistent glassmorphism border ──────────────────────────────────────────
// Thin translucent white stroke for glass cards.
val QuranCardBorder = BorderStroke(1.dp, Color.White.copy(alpha = 0.18f))

// Background for highlighted aqua rows
val QuranAquaRowBg = Color(0xFFE8F6F3)

// ── Arabic text font size ────────────────────────────────────────────────────
val ARABIC_FONT_SIZE = 26.sp

/**
 * A 44sp line height against the 26sp font size gives each line of verse text 18sp of extra
 * vertical room.
 */
val ARABIC_LINE_HEIGHT = 44.sp

// ── Tajweed rule data ─────────────────────────────────────────────────────────

val TAJWEED_COLORS: Map<Char, Color> = mapOf(
    'h' to Color(0xFFAAAAAA),
    's' to Color(0xFFAAAAAA),
    'l' to Color(0xFFAAAAAA),
    'n' to Color(0xFF537FFF),
    'p' to Color(0xFF4050FF),
    'm' to Color(0xFF000EBC),
    'q' to Color(0xFFDD0008),
    'o' to Color(0xFF2144C1),
    'c' to Color(0xFFD500B7),
    'f' to Color(0xFF9400A8),
    'w' to Color(0xFF58B800),
    'i' to Color(0xFF26BFFD),
    'a' to Color(0xFF169777),
    'u' to Color(0xFF169200),
    'd' to Color(0xFFA1A1A1),
    'b' to Color(0xFFA1A1A1),
    'g' to Color(0xFFFF7E1E),
)

/**
 * The popup shows each entry's four strings as the rule name, the Arabic name (written here as
 * Unicode escapes), the text of the short colored pill and the detail paragraph. Keys must match
 * TAJWEED_COLORS so that every tappable span has an explanation.
 */
val TAJWEED_INFO: Map<Char, TajweedInfo> = mapOf(
    'h' to TajweedInfo("Hamzat ul Wasl",      "\u0647\u064e\u0645\u0652\u0632\u064e\u0629 \u0627\u0644\u0652\u0648\u064e\u0635\u0652\u0644", "Connecting Hamza",           "This hamza is silent when preceded by another word. Only pronounced at the very start of speech."),
    's' to TajweedInfo("Harf Sakin",           "\u062d\u064e\u0631\u0652\u0641 \u0633\u064e\u0627\u0643\u0650\u0646", "Written but not spoken",     "This letter is written in the Quranic script but not pronounced during recitation."),
    'l' to TajweedInfo("Lam Shamsiyyah",       "\u0644\u064e\u0627\u0645 \u0634\u064e\u0645\u0652\u0633\u0650\u064a\u064e\u0651\u0629", "Sun Letter Lam",             "The lam of al- is silent before sun letters. The following letter is doubled instead."),
    'n' to TajweedInfo("Madd Tabi'i",          "\u0645\u064e\u062f\u064c\u0651 \u0637\u064e\u0628\u0650\u064a\u0639\u0650\u064a", "Extend 2 counts",            "The natural prolongation — hold the vowel for exactly 2 equal beats."),
    'p' to TajweedInfo("Madd Ja'iz",           "\u0645\u064e\u062f\u064c\u0651 \u062c\u064e\u0627\u0626\u0650\u0632", "Extend 2, 4, or 6 counts",   "You may extend 2, 4, or 6 counts. Choose one length and stay consistent."),
    'm' to TajweedInfo("Madd Lazim",           "\u0645\u064e\u062f\u064c\u0651 \u0644\u064e\u0627\u0632\u0650\u0645", "Extend exactly 6 counts",    "The longest prolongation — must be held for exactly 6 counts."),
    'q' to TajweedInfo("Qalqalah",             "\u0642\u064e\u0644\u0652\u0642\u064e\u0644\u064e\u0629", "Echoing bounce",             "A slight echoing release on the 5 qalaqah letters when they carry a sukoon."),
    'o' to TajweedInfo("Madd Wajib",           "\u0645\u064e\u062f\u064c\u0651 \u0648\u064e\u0627\u062c\u0650\u0628", "Extend 4-5 counts",          "Must be extended 4-5 counts when a prolongation letter is followed by a hamza in the same word."),
    'c' to TajweedInfo("Ikhfa' Shafawi",       "\u0625\u0650\u062e\u0652\u0641\u064e\u0627\u0621 \u0634\u064e\u0641\u064e\u0648\u0650\u064a", "Labial concealment",         "A sakin meem before ba is partially hidden with lips lightly closed and a nasal hum for 2 counts."),
    'f' to TajweedInfo("Ikhfa",                "\u0625\u0650\u062e\u0652\u0641\u064e\u0627\u0621", "Conceal with nasal hum",     "A noon or tanween before one of 15 letters is partially concealed with a nasal hum for 2 counts."),
    'w' to TajweedInfo("Idgham Shafawi",       "\u0625\u0650\u062f\u0652\u063a\u064e\u0627\u0645 \u0634\u064e\u0641\u064e\u0648\u0650\u064a", "Merge meem into meem",       "A sakin meem before another meem merges completely with a nasal hum for 2 counts."),
    'i' to TajweedInfo("Iqlab",                "\u0625\u0650\u0642\u0652\u0644\u064e\u0627\u0628", "Convert noon to meem",       "A noon or tanween before ba is converted to a meem sound with a nasal hum for 2 counts."),
    'a' to TajweedInfo("Idgham bil Ghunnah",   "\u0625\u0650\u062f\u0652\u063a\u064e\u0627\u0645 \u0628\u0650\u063a\u064f\u0646\u064e\u0651\u0629", "Merge with nasal hum",       "A noon or tanween before (ي ن م و) merges completely with a 2-count nasal hum."),
    'u' to TajweedInfo("Idgham Bila Ghunnah",  "\u0625\u0650\u062f\u0652\u063a\u064e\u0627\u0645 \u0628\u0650\u0644\u064e\u0627 \u063a\u064f\u0646\u064e\u0651\u0629", "Silent merge",         "A noon or tanween before lam or ra merges silently with no nasal sound."),
    'd' to TajweedInfo("Idgham Mutajanisayn",  "\u0625\u0650\u062f\u0652\u063a\u064e\u0627\u0645 \u0645\u064f\u062a\u064e\u062c\u064e\u0627\u0646\u0650\u0633\u064e\u064a\u0652\u0646", "Merge same-point letters", "Two letters sharing the same articulation point merge silently."),
    'b' to TajweedInfo("Idgham Mutaqaribayn",  "\u0625\u0650\u062f\u0652\u063a\u064e\u0627\u0645 \u0645\u064f\u062a\u064e\u0642\u064e\u0627\u0631\u0650\u0628\u064e\u064a\u0652\u0646", "Merge close letters", "Two letters close in articulation point merge into one."),
    'g' to TajweedInfo("Ghunnah",              "\u063a\u064f\u0646\u064e\u0651\u0629", "Nasal hum 2 counts",         "A noon or meem with shaddah must produce a nasal resonance for 2 counts."),
)

/**
 * Draws the tagged verse right-aligned in the Quran font. A tap on a colored span reports that
 * span's lowercase rule key, and a tap on plain text reports nothing.
 */
@Composable
fun TajweedAyahText(rawText: String, textColor: Color, onLetterClick: (Char) -> Unit, modifier: Modifier = Modifier) {
    // Keying remember on rawText means the string is parsed again only when the verse changes.
    // Untagged characters are copied one at a time. For example, "ab[n[xy]c" yields "abxyc", with
    // "xy" in the 'n' color and a RULE annotation of "n".
    val annotated = remember(rawText) {
        buildAnnotatedString {
            var i = 0
            while (i < rawText.length) {
                // match [X[ pattern where X is a known tajweed key
                if (i < rawText.length - 2 && rawText[i] == '[' && rawText[i+1].lowercaseChar() in TAJWEED_COLORS.keys) {
                    // Lowercasing lets "[N[" and "[n[" select the same rule, and the annotation
                    // always stores the lowercase form.
                    val key = rawText[i+1].lowercaseChar()
                    // The search starts after the key, so any characters between the key and this
                    // next "[" are dropped from the output.
                    val textStart = rawText.indexOf('[', i + 2)
                    // With no "[" to open the span, only the first "[" is emitted as plain text.
                    // Scanning then resumes at the key character, which is copied as an ordinary
                    // letter.
                    if (textStart == -1) { append(rawText[i]); i++; continue }
                    val textEnd = rawText.indexOf(']', textStart + 1)
                    // The same fallback applies when the closing "]" is missing, so an
                    // unterminated tag appears as plain text.
                    if (textEnd == -1) { append(rawText[i]); i++; continue }
                    val color = TAJWEED_COLORS[key] ?: Color.Gray
                    // The annotation spans exactly the text appended inside the style, so tap
                    // offsets within it resolve to this key. pop() below closes the annotation.
                    pushStringAnnotation("RULE", key.toString())
                    withStyle(SpanStyle(color = color)) {
                        append(rawText.substring(textStart + 1, textEnd))
                    }
                    pop()
                    // Skipping past "]" keeps the tag's brackets and key out of the visible text.
                    i = textEnd + 1
                } else {
                    append(rawText[i]); i++
                }
            }
        }
    }
    // Hit-testing reads the same TextLayoutResult that paints the glyphs,
    // so tap position and glyph position cannot disagree.
    val latestCallback by rememberUpdatedState(onLetterClick)
    // Starts as null, so taps that arrive before the first layout are ignored. onTextLayout
    // replaces it after every layout.
    var layoutResult by remember { mutableStateOf<TextLayoutResult?>(null) }
    Text(
        text = annotated,
        modifier = modifier.pointerInput(annotated) {
            // Because pointerInput is keyed on annotated, the tap detector restarts only for a new
            // verse. The callback is read through latestCallback, so a new lambda from the caller
            // takes effect without a restart.
            detectTapGestures { offset ->
                val lr = layoutResult ?: return@detectTapGestures
                // Converts the tap's pixel position into a character offset in the annotated text.
                // A tap between or beyond glyphs resolves to the nearest offset.
                val pos = lr.getOffsetForPosition(offset)
                // Querying the zero-width range at pos returns the annotations that cover that
                // character. The first one's item is the one-character key string, and its first
                // char is passed on.
                annotated.getStringAnnotations("RULE", pos, pos)
                    .firstOrNull()?.item?.firstOrNull()?.let { latestCallback(it) }
            }
        },
        color = textColor,
        fontSize = ARABIC_FONT_SIZE,
        fontWeight = FontWeight.Normal,
        fontFamily = AmiriQuranFont,
        textAlign = TextAlign.Right,
        lineHeight = ARABIC_LINE_HEIGHT,
        onTextLayout = { layoutResult = it },
    )
}

@Composable
fun TajweedRulePopup(info: TajweedInfo, color: Color, onDismiss: () -> Unit) {
    // A dismiss request from the Dialog (back press or a tap outside), the close circle and the
    // bottom button all call onDismiss. The popup disappears only when the caller stops composing
    // it.
    Dialog(onDismissRequest = onDismiss) {
        Card(
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = LocalAppColors.current.cardBg),
            elevation = CardDefaults.cardElevation(8.dp),
        ) {
            Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Header
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        // This 40dp badge is filled with the rule color and shows the same fixed
                        // white Arabic letter for every rule.
                        Box(Modifier.size(40.dp).background(color, RoundedCornerShape(10.dp)), contentAlignment = Alignment.Center) {
                            Text("أ", color = Color.White, fontSize = 20.sp, fontFamily = AmiriQuranFont)
                        }
                        Column(verticalArrangement = Arrangement.Top) {
                            Text(info.name, color = BrandDeepTeal, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                            Text(info.arabic, color = LocalAppColors.current.subtleText, fontSize = 14.sp, fontFamily = AmiriQuranFont)
                        }
                    }
                    // RoundedCornerShape(50) means 50 percent corners, so this 24dp close target
                    // is a circle.
                    Box(
                        Modifier.size(24.dp).background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(50)).clickable { onDismiss() },
                        contentAlignment = Alignment.Center
                    ) { Icon(Icons.Default.Close, "Close", Modifier.size(13.dp), tint = ThemeMuted) }
                }
                // Fixed light divider between the header and the rule description; it does not
                // follow the theme colors.
                HorizontalDivider(color = Color(0xFFEEEEEE))
                // Short description pill
                Row(
                    Modifier.fillMaxWidth().background(color.copy(alpha = 0.1f), RoundedCornerShape(8.dp)).padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically
                ) {
                    // A small circular dot in full rule color, set against the pill's background
                    // of the same color at 10% alpha.
                    Box(Modifier.size(8.dp).background(color, RoundedCornerShape(50)))
                    Text(info.short, color = color, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                }
                // The longer explanation uses a 20sp line height so that multi-line detail text
                // stays readable in the narrow dialog.
                Text(info.detail, color = LocalAppColors.current.bodyText, fontSize = 13.sp, lineHeight = 20.sp)
                // Full-width second way to close, calling the same onDismiss as the close circle.
                Button(
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth().height(44.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = BrandDeepTeal),
                ) { Text("Okay, got it", fontWeight = FontWeight.SemiBold) }
            }
        }
    }
}

// ── Shared visual tokens ──────────────────────────────────────────────────────

val QuranCardGradient: Brush
    /**
     * The getter builds a new Brush on every read. An infinite end offset on both axes makes
     * Compose stretch the gradient to the bottom-right corner of the drawn area, so it runs
     * diagonally through the three listed colors at any card size.
     */
    @Composable get() = Brush.linearGradient(
        listOf(Color(0xFF0E7E68), BrandDeepTeal, Color(0xFF041F15)),
        start = Offset.Zero, end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)
    )

/**
 * A translucent highlight meant to be drawn over QuranCardGradient, giving a glass look together
 * with QuranCardBorder.
 */
val QuranGlassOverlay: Brush
    /**
     * Only x is infinite here, so the fade spans the full width while its end sits 160 pixels
     * down. It goes from 13% white to 3% white to transparent, and the lower part of the area gets
     * the final transparent color.
     */
    @Composable get() = Brush.linearGradient(
        listOf(Color.White.copy(alpha = 0.13f), Color.White.copy(alpha = 0.03f), Color.Transparent),
        start = Offset.Zero, end = Offset(Float.POSITIVE_INFINITY, 160f)
    )
