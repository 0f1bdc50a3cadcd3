/*
 * Draws the header row of logo, app name, account button and settings button, with the name tinted
 * by the theme's dark flag. The row fills the width below the status bar, and the name's weight
 * pushes both buttons to the right edge. Clicks go out only through the two callbacks.
 * ProfileButton chooses between a remote image and an icon: it uses the given avatar, then the
 * default avatar from the Supabase "avatars" bucket for a logged-in user, and otherwise the person
 * icon.
 */
package app.rendatec

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.rendatec.ui.theme.ThemeSoft
import coil.compose.AsyncImage
import io.github.jan.supabase.storage.storage

/** The header of every tab: logo and name, the account button (avatar or person icon), settings. */
@Composable
fun RendaTecHeader(isLoggedIn: Boolean, avatarUrl: String?, onProfileClick: () -> Unit, onSettingsClick: () -> Unit) {
    // LocalAppColors supplies the isDark flag and the text colours used below.
    val colors = LocalAppColors.current
    Row(
        modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null description marks the logo as decorative; the app name next to it carries the
        // text.
        Image(
            painter = painterResource(R.drawable.rendatec_logo_transparent),
            contentDescription = null,
            modifier = Modifier.size(32.dp)
        )
        Spacer(Modifier.width(8.dp))
        // weight(1f) lets the name take the width left after the logo and buttons, so the buttons
        // stay at the end for any name length.
        Text(
            text = stringResource(R.string.app_name),
            color = if (colors.isDark) BrandGlowAqua else BrandDeepTeal,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.weight(1f)
        )
        // Only login state, avatar and click are passed; userEmail keeps its null default.
        ProfileButton(isLoggedIn = isLoggedIn, avatarUrl = avatarUrl, onClick = onProfileClick)
        IconButton(onClick = onSettingsClick) {
            Icon(Icons.Default.Settings, contentDescription = stringResource(R.string.settings_title), tint = colors.bodyText)
        }
    }
}

@Composable
fun ProfileButton(isLoggedIn: Boolean, userEmail: String? = null, avatarUrl: String? = null, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // A stored avatar always wins. A logged-in user without one gets the default image, and a
    // logged-out user gets the person icon.
    val imageUrl = avatarUrl ?: if (isLoggedIn) RendaTecApp.supabaseClient.storage.from("avatars").publicUrl("default_avatar.png") else null
    // RoundedCornerShape(50) sets 50% corners, which turns the 36dp square into a circle. The teal
    // or ThemeSoft fill also signals login state behind the content.
    Box(modifier = modifier.size(36.dp).clip(RoundedCornerShape(50)).background(if (isLoggedIn) BrandDeepTeal else ThemeSoft).clickable { onClick() }, contentAlignment = Alignment.Center) {
        // Coil's AsyncImage loads the URL, and ContentScale.Crop fills the circle without
        // stretching by trimming whatever overflows.
        if (imageUrl != null) AsyncImage(model = imageUrl, contentDescription = stringResource(R.string.home_profile_content_desc), modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(50)), contentScale = ContentScale.Crop)
        else Icon(Icons.Default.Person, contentDescription = stringResource(R.string.home_profile_content_desc), modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
