/*
 * Wraps content in MaterialTheme with one of two fixed color schemes and the shared Typography.
 * The light scheme maps the named colors from Color.kt, while the dark scheme keeps ThemeBright as
 * accent over its own hex surfaces. The choice rests only on the darkTheme argument, not on any
 * system setting.
 */
package app.rendatec.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Each role has an on-role for content drawn over it, e.g. white onPrimary over ThemeBright. Roles
 * not set here keep lightColorScheme's Material 3 defaults.
 */
private val LightColorScheme = lightColorScheme(
    primary = ThemeBright,
    onPrimary = Color.White,
    primaryContainer = ThemeSoft,
    onPrimaryContainer = ThemeDeep,
    secondary = ThemeDeep,
    onSecondary = Color.White,
    secondaryContainer = ThemeSoft,
    onSecondaryContainer = ThemeDeep,
    background = ThemeBg,
    onBackground = ThemeInk,
    surface = ThemeWhite,
    onSurface = ThemeInk,
    surfaceVariant = ThemeSoft,
    onSurfaceVariant = ThemeMuted,
    error = StatusError,
    onError = Color.White,
    outline = ThemeLine,
    outlineVariant = ThemeLine
)

/**
 * ThemeBright serves as both primary and secondary, and onPrimary equals background, so text on
 * accent fills uses the page background color.
 */
private val DarkColorScheme = darkColorScheme(
    primary = ThemeBright,
    onPrimary = Color(0xFF0D1F1A),
    primaryContainer = Color(0xFF1A3029),
    onPrimaryContainer = ThemeBright,
    secondary = ThemeBright,
    onSecondary = Color(0xFF0D1F1A),
    secondaryContainer = Color(0xFF1A3029),
    onSecondaryContainer = ThemeBright,
    background = Color(0xFF0D1F1A),
    onBackground = Color(0xFFE0F5F0),
    surface = Color(0xFF152B24),
    onSurface = Color(0xFFE0F5F0),
    surfaceVariant = Color(0xFF1A3029),
    onSurfaceVariant = Color(0xFF7BA89A),
    error = StatusError,
    onError = Color.White,
    outline = Color(0xFF245040),
    outlineVariant = Color(0xFF1E3D33)
)

@Composable
fun RendaTecTheme(
    darkTheme: Boolean = false, // light mode unless the caller asks for dark
    content: @Composable () -> Unit
) {
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme

    // Only colors and typography are set, so shapes keep MaterialTheme's defaults.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
