package app.rendatec

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Every field is a read-only val, so Compose may skip recomposing when an equal palette is passed.
 */
@Immutable
data class AppColors(
    val background: Color,
    val backgroundRaised: Color,
    val surface: Color,
    val surfaceSubtle: Color,
    val pillBackground: Color,
    val textStrong: Color,
    val textXSubtle: Color,
    val isDark: Boolean,
)

val LightAppColors = AppColors(
    background        = Color(0xFFF5FAF9),
    backgroundRaised  = Color.White,
    surface           = Color(0xFFEEF9F6),
    surfaceSubtle     = Color(0xFFC8E8E0),
    pillBackground    = Color(0xFFE6F4F1),
    textStrong        = Color(0xFF333333),
    textXSubtle       = Color(0xFF555555),
    isDark            = false,
)

val DarkAppColors = AppColors(
    background        = Color(0xFF0D1F1A),
    backgroundRaised  = Color(0xFF152B24),
    surface           = Color(0xFF1A3029),
    surfaceSubtle     = Color(0xFF245040),
    pillBackground    = Color(0xFF1E3D33),
    textStrong        = Color(0xFFA8D5C5),
    textXSubtle       = Color(0xFF7ABCAC),
    isDark            = true,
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
