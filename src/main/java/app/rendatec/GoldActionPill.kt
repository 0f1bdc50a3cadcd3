package app.rendatec

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val GoldLight = Color(0xFFF6D27A)
private val GoldDeep = Color(0xFFE8A23B)

/** Two-line gold pill button on the pillar cards. */
@Composable
fun GoldActionPill(line1: String, line2: String, onClick: () -> Unit, horizontalPadding: Dp = 10.dp) {
    Column(
        Modifier.padding(start = 4.dp).clip(RoundedCornerShape(50))
            .background(Brush.verticalGradient(listOf(GoldLight, GoldDeep)))
            .clickable(onClick = onClick)
            .padding(horizontal = horizontalPadding, vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(line1, color = BrandDeepTeal, fontSize = 10.sp, fontWeight = FontWeight.Medium, style = noFontPadding)
        Text(line2, color = BrandDeepTeal, fontSize = 12.sp, fontWeight = FontWeight.Bold, style = noFontPadding)
    }
}
