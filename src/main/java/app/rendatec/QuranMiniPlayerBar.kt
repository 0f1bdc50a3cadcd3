/*
 * Shows the current Quran ayah as a strip while QuranAudioController reports active playback with
 * a known surah and ayah, and draws nothing otherwise. It reads the controller's state flow, so it
 * redraws on every new state. The expanded flag is read from the controller's stored setting and
 * written back on each toggle, which keeps the choice across screens. The title reports the
 * playing ayah through onNavigate, and the transport buttons call the controller directly.
 */
package app.rendatec

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The ayah now playing, above the bottom bar on every tab while Quran audio is active. The title
 * jumps to the ayah; expanded, it shows previous / pause-resume / next / stop.
 */
@Composable
fun QuranMiniPlayerBar(onNavigate: (surah: Int, ayah: Int) -> Unit) {
    val context = LocalContext.current
    // collectAsState recomposes the bar each time the controller publishes a new state.
    val state by QuranAudioController.state.collectAsState()
    // The stored value is read only when this first enters composition; after that the local state
    // is what counts, and the toggle below keeps the two in step.
    var expanded by remember { mutableStateOf(QuranAudioController.isBarExpanded(context)) }
    // Copying the nullable fields into locals fixes their values, so the null check below
    // smart-casts them to Int for the click lambda.
    val surah = state.surah
    val ayah = state.ayahInSurah
    // Returning early emits no layout, so the bar takes no space while inactive.
    if (!state.isActive || surah == null || ayah == null) return

    Column(Modifier.fillMaxWidth().background(BrandDeepTeal).padding(horizontal = 12.dp, vertical = 4.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the title all spare width and pushes the toggle to the end; a click
            // passes the surah and ayah captured in this composition.
            Column(Modifier.weight(1f).clickable { onNavigate(surah, ayah) }) {
                Text("Surah $surah · Ayah $ayah", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                state.reciter?.let { Text(it.name, color = BrandGlowAqua, fontSize = 11.sp) }
            }
            // The local flag is flipped first so that the value saved is the one now shown.
            IconButton(onClick = {
                expanded = !expanded
                QuranAudioController.setBarExpanded(context, expanded)
            }) {
                // The arrow shows the next action: ExpandMore (down) collapses an open bar, and
                // ExpandLess opens a closed one.
                Icon(
                    if (expanded) Icons.Default.ExpandMore else Icons.Default.ExpandLess,
                    contentDescription = if (expanded) "Collapse player" else "Expand player",
                    tint = Color.White,
                )
            }
        }
        if (expanded) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                // The skip calls take the context, while pause, resume and stop do not.
                IconButton(onClick = { QuranAudioController.skipPrevious(context) }) {
                    Icon(Icons.Default.SkipPrevious, contentDescription = "Previous ayah", tint = Color.White)
                }
                // Only the Paused phase shows Resume; any other phase shows Pause.
                if (state.phase == QuranAudioController.Phase.Paused) {
                    IconButton(onClick = { QuranAudioController.resume() }) {
                        Icon(Icons.Default.PlayArrow, contentDescription = "Resume", tint = Color.White)
                    }
                } else {
                    IconButton(onClick = { QuranAudioController.pause() }) {
                        Icon(Icons.Default.Pause, contentDescription = "Pause", tint = Color.White)
                    }
                }
                IconButton(onClick = { QuranAudioController.skipNext(context) }) {
                    Icon(Icons.Default.SkipNext, contentDescription = "Next ayah", tint = Color.White)
                }
                IconButton(onClick = { QuranAudioController.stop() }) {
                    Icon(Icons.Default.Close, contentDescription = "Stop", tint = Color.White)
                }
            }
        }
    }
}
