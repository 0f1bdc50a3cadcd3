/*
 * Holds fixed pieces of Compose UI as values that are built once and reused: three text labels and
 * one icon-and-text row. Three have a RowScope receiver, so they fit any slot that lays its
 * content out in a row. The fourth has no receiver and builds its own Row. None reads state or
 * parameters, so each always draws the same content.
 */
package app.rendatec

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object `ComposableSingletons$QuranJourneyComponentsKt` {

  /**
   * The escaped arrow sits between double spaces, so the label reads as an action, an arrow, then
   * the next step.
   */
  internal val `lambda$-2001573049`: @Composable RowScope.() -> Unit = {
    Text(text = "Mark as Read  \u2192  Next Ayah", fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
  }

  internal val `lambda$-407373361`: @Composable () -> Unit = {
    Row(modifier = Modifier.padding(vertical = 6.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
      // A null contentDescription makes screen readers skip the icon, so they rely on the "Read"
      // text beside it.
      Icon(imageVector = Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(14.dp), tint = brandDeepTeal)
      Spacer(modifier = Modifier.width(5.dp))
      Text(text = "Read", color = brandDeepTeal, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
    }
  }

  /**
   * This label sets its colour explicitly, so it ignores the content colour of the slot it is
   * placed in.
   */
  internal val `lambda$-1992009795`: @Composable RowScope.() -> Unit = {
    Text(text = "Continue Reading", color = brandDeepTeal, fontSize = 13.sp, fontWeight = FontWeight.Bold)
  }

  /**
   * No colour is set here, so the text takes the content colour of the enclosing slot.
   */
  internal val `lambda$395085769`: @Composable RowScope.() -> Unit = {
    Text(text = "Begin Reading Journey", fontSize = 15.sp, fontWeight = FontWeight.Bold)
  }
}
