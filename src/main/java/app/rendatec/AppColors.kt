package app.rendatec

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * isDark travels with the palette so callers need no separate theme check.
 * Every field is a read-only val, so Compose may skip recomposing when an equal palette is passed.
 */
@Immutable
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

val LightAppColors = AppColors(
    pageBg          = Color(0xFFF5FAF9),
    cardBg          = Color.White,
    glassCardBg     = Color(0xFFE6F4F1),
    glassCardBorder = Color(0xFFC8E8E0),
    surface         = Color(0xFFEEF9F6),
    bodyText        = Color(0xFF333333),
    subtleText      = Color(0xFF555555),
    isDark          = false,
)

val DarkAppColors = AppColors(
    pageBg          = Color(0xFF0D1F1A),
    cardBg          = Color(0xFF152B24),
    glassCardBg     = Color(0xFF1E3D33),
    glassCardBorder = Color(0xFF245040),
    surface         = Color(0xFF1A3029),
    bodyText        = Color(0xFFA8D5C5),
    subtleText      = Color(0xFF7ABCAC),
    isDark          = true,
)

/**
 * Readers with no provider above them get LightAppColors rather than an error; swapping the
 * provided palette recomposes only the readers.
 */
val LocalAppColors       = compositionLocalOf { LightAppColors }
/**
 * With no provider, settings clicks fall through to this no-op lambda.
 */
val LocalOnSettingsClick = compositionLocalOf<() -> Unit> { {} }

// MARK: - Brand constants

val BrandDeepTeal   = Color(0xFF0A5E4E)
val BrandDarkTeal   = Color(0xFF065A4E)
val BrandBrightAqua = Color(0xFF20C5B1)
val BrandGlowAqua   = Color(0xFF40E8D0)
