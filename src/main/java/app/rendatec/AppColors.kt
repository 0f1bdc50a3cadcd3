package app.rendatec

import androidx.compose.ui.graphics.Color

/**
 * isDark travels with the palette so callers need no separate theme check.
 */
data class AppColors(
    val pageBg: Color,
    val cardBg: Color,
    val glassCardBg: Color,
    val glassCardBorder: Color,
    val surface: Color,
    val bodyText: Color,
    val subtleText: Color,
    val isDark: Boolean
)
