package app.rendatec

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.background
import androidx.glance.appwidget.cornerRadius
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.Row
import androidx.glance.layout.RowScope
import androidx.glance.layout.Spacer
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle

// Shared composable lambdas for the locked widget content.
internal object ComposableSingletonsWidgetLockedContent {
  internal val lambda1995297800: @Composable () -> Unit = @Composable {
  }

  internal val lambda143427617: @Composable () -> Unit = @Composable {
  }

  internal val lambda1210956098: @Composable ColumnScope.() -> Unit = @Composable {
    Text(
      text = "Premium Widget",
      style = TextStyle(
        color = app.rendatec.LDeepText,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
      ),
    )
    Text(
      text = "Tap to support & unlock",
      style = TextStyle(
        color = app.rendatec.LMutedText,
        fontSize = 9.sp,
      ),
    )
  }

  internal val lambda1860490406: @Composable () -> Unit = @Composable {
    Text(
      text = "Support →",
      style = TextStyle(
        color = app.rendatec.LWhite,
        fontSize = 9.sp,
        fontWeight = FontWeight.Bold,
      ),
    )
  }

  internal val lambda443359800: @Composable RowScope.() -> Unit = @Composable {
    Text(
      text = "\uD83D\uDD12",
      style = TextStyle(fontSize = 16.sp),
    )
    Spacer(GlanceModifier.width(8.dp))
    // defaultWeight gives this column all the width left after the icon, spacers and button, so
    // the button stays at the row's end and long text wraps instead of pushing it out.
    Column(modifier = GlanceModifier.defaultWeight(), content = lambda1210956098)
    Spacer(GlanceModifier.width(8.dp))
    // A 20 dp radius is more than half this button's height, so the ends come out fully rounded.
    // Glance applies cornerRadius only on Android 12 and later.
    Box(
      modifier = GlanceModifier
        .background(app.rendatec.LBrightAqua)
        .cornerRadius(20.dp)
        .padding(horizontal = 9.dp, vertical = 4.dp),
      contentAlignment = Alignment.Center,
      content = lambda1860490406,
    )
  }

  internal val lambda787661156: @Composable () -> Unit = @Composable {
    // The icon, text column and button have different heights, so they are centered vertically.
    Row(verticalAlignment = Alignment.CenterVertically, content = lambda443359800)
  }

  /**
   * Same label as lambda1860490406 but at 11 sp instead of 9 sp. Any wording change must be made
   * in both.
   */
  internal val lambda640351088: @Composable () -> Unit = @Composable {
    Text(
      text = "Support →",
      style = TextStyle(
        color = app.rendatec.LWhite,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
      ),
    )
  }

  /**
   * Stacked version of lambda443359800 with every size raised: icon 22 sp vs 16, title 13 vs 11,
   * body 10 vs 9.
   */
  internal val lambda1064447954: @Composable ColumnScope.() -> Unit = @Composable {
    Text(
      text = "\uD83D\uDD12",
      style = TextStyle(fontSize = 22.sp),
    )
    Spacer(GlanceModifier.height(6.dp))
    Text(
      text = "Premium Widget",
      style = TextStyle(
        color = app.rendatec.LDeepText,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
      ),
    )
    Spacer(GlanceModifier.height(4.dp))
    Text(
      text = "Support RendaTec to unlock this widget and enjoy an ad-free experience",
      style = TextStyle(
        color = app.rendatec.LMutedText,
        fontSize = 10.sp,
      ),
    )
    Spacer(GlanceModifier.height(10.dp))
    Box(
      modifier = GlanceModifier
        .background(app.rendatec.LBrightAqua)
        .cornerRadius(20.dp)
        .padding(horizontal = 14.dp, vertical = 6.dp),
      contentAlignment = Alignment.Center,
      content = lambda640351088,
    )
  }

  internal val lambda287853596: @Composable () -> Unit = @Composable {
    Column(
      horizontalAlignment = Alignment.CenterHorizontally,
      content = lambda1064447954,
    )
  }
}
