/*
 * Holds one reusable composable lambda that draws a fixed line of Arabic-script text, white and
 * centered, inside a column.
 */
package app.rendatec

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Typed as a ColumnScope extension with no parameters, so it can be passed straight into any
 * column content slot.
 */
internal val quranComponentsBismillahText : @Composable ColumnScope.() -> Unit = @Composable {
    // Full width plus 18dp padding on each side makes TextAlign.Center center the text across the
    // whole column, not just within its own measured width.
    Text(
        text = "\u0628\u0650\u0633\u0652\u0645\u0650 \u0627\u0644\u0644\u064e\u0651\u0647\u0650 \u0627\u0644\u0631\u064e\u0651\u062d\u0652\u0645\u064e\u0670\u0646\u0650 \u0627\u0644\u0631\u064e\u0651\u062d\u0650\u064a\u0645\u0650",
        modifier = Modifier.fillMaxWidth().padding(18.dp),
        color = Color.White,
        fontSize = ARABIC_FONT_SIZE,
        fontWeight = FontWeight.Normal,
        fontFamily = AmiriQuranFont,
        textAlign = TextAlign.Center
    )
}
