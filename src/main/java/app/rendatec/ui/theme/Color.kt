/*
 * Named ARGB color constants; the light Material scheme in Theme.kt is built from every Theme
 * color listed here.
 */
package app.rendatec.ui.theme

import androidx.compose.ui.graphics.Color

val ThemeBright = Color(0xFF20C5B1)
val ThemeDeep = Color(0xFF0A5E4E)
val ThemeSoft = Color(0xFFE8F6F3)
val ThemeInk = Color(0xFF0E1F1C)
val ThemeMuted = Color(0xFF475651)
val ThemeLine = Color(0xFFEEF2F0)
val ThemeBg = Color(0xFFF4F7F6)
val ThemeWhite = Color(0xFFFFFFFF)

/**
 * Of the status colors, only StatusError is used by the color schemes, as their error role.
 */
val StatusSuccess = Color(0xFF4CAF50)
val StatusError = Color(0xFFD32F2F)
val StatusWarning = Color(0xFFE8A23B)
val StatusFireStreak = Color(0xFFFF9800)
