/*
 * Draws a settings group caption in uppercase, with wide letter spacing, the theme's subtle text
 * colour and a small start and bottom inset.
 */
package app.rendatec

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Caption above a group of rows in the settings sheet. */
@Composable
fun SettingsSectionLabel(text: String) {
    Text(
        text.uppercase(),
        color = LocalAppColors.current.subtleText,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = 1.sp,
        modifier = Modifier.padding(start = 4.dp, bottom = 6.dp)
    )
}
