/*
 * Provides two share pieces: a small tappable pill that only reports taps through its callback,
 * and a bottom sheet that previews the share card and turns it into an image. Inside the sheet,
 * the card records its position on every layout. The Share button then draws the whole sheet view
 * to a bitmap, cuts the card's rectangle out of it and, in a coroutine, passes that image to
 * ShareHelper.shareBitmap before dismissing. The recorded bounds are the only state the preview
 * and the button share, so the cut works only after the card has been laid out at least once.
 */
package app.rendatec

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.core.view.drawToBitmap
import android.graphics.Bitmap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/** Small share pill under an ayah or a hadith. */
@Composable
fun ShareButton(label: String, onClick: () -> Unit) {
    // clip comes before background and clickable, so both the tint and the touch ripple stay
    // inside the pill; RoundedCornerShape(50) is a percentage, which gives fully round ends.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(BrandGlowAqua.copy(alpha = 0.15f))
            .clickable { onClick() }
            .padding(horizontal = 10.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.Share, contentDescription = stringResource(R.string.share_button_desc), tint = BrandDeepTeal, modifier = Modifier.size(14.dp))
        Spacer(Modifier.width(6.dp))
        Text(label, color = BrandDeepTeal, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Previews the [ShareCard] for [data]; Share draws that card to a bitmap and hands it to
 * [ShareHelper.shareBitmap] (a PNG through the FileProvider, then the chooser).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShareBottomSheet(data: ShareData, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // This scope belongs to this composition, so the share coroutine is cancelled if the sheet
    // leaves composition before it finishes.
    val scope = rememberCoroutineScope()
    // Opened fully, so the whole card is on screen when it is drawn.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        // Read inside the sheet's content, so this is the view that hosts the sheet, which
        // drawToBitmap renders below.
        val sheetView = LocalView.current
        // Null until the card's first layout; while it is null, a Share tap does nothing.
        var cardBounds by remember { mutableStateOf<Rect?>(null) }
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp).padding(bottom = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // onGloballyPositioned refreshes the bounds after every layout, in root coordinates,
            // which the click handler uses directly as pixel positions in the drawn view.
            ShareCard(
                data,
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(16.dp))
                    .onGloballyPositioned { cardBounds = it.boundsInRoot() }
            )
            Button(
                onClick = {
                    // The sheet is drawn as it stands and the card's bounds are cut out of it.
                    cardBounds?.let { bounds ->
                        val sheet = sheetView.drawToBitmap()
                        // Clamping keeps the cut inside the bitmap: a card from top 700 to bottom
                        // 1030 on a sheet 1000 px tall is cut from 700 to 1000.
                        val r = bounds.intersect(Rect(0f, 0f, sheet.width.toFloat(), sheet.height.toFloat()))
                        // toInt truncates the float bounds, so the cut can lose up to a pixel at
                        // its edges.
                        val card = Bitmap.createBitmap(sheet, r.left.toInt(), r.top.toInt(), r.width.toInt(), r.height.toInt())
                        // The bitmap is cut synchronously in the click; only the suspending share
                        // runs in the coroutine, and the sheet closes only after that call
                        // returns.
                        scope.launch {
                            ShareHelper.shareBitmap(context, card, data)
                            onDismiss()
                        }
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = BrandDeepTeal),
                modifier = Modifier.fillMaxWidth().height(48.dp)
            ) {
                // No description, because the text beside the icon already labels the button.
                Icon(Icons.Default.Share, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text(stringResource(R.string.share_default_label), fontWeight = FontWeight.SemiBold)
            }
            // A literal label, not a string resource, so it is not localized.
            TextButton(onClick = onDismiss) {
                Text("Cancel", color = BrandDeepTeal.copy(alpha = 0.45f), fontSize = 13.sp)
            }
        }
    }
}
