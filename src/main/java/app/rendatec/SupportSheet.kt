/*
 * Shows a bottom sheet that asks the user for support, with a title, a body text, a support button
 * carrying the price and a dismiss button. The sheet only reports the user's choice. A tap on the
 * support button calls onSupport and leaves closing to the caller, while the secondary button and
 * the sheet's own dismissal both call onDismiss.
 */
package app.rendatec

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The support pitch with the yearly price from Play Billing (fallback "$2.80" while none is known). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SupportSheet(price: String?, onSupport: () -> Unit, onDismiss: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 24.dp).padding(bottom = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(stringResource(R.string.support_sheet_title), color = BrandDeepTeal, fontSize = 20.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            // The body colour comes from the app colour set, while the title and the button use
            // the fixed brand teal.
            Text(stringResource(R.string.support_sheet_body), color = LocalAppColors.current.bodyText, fontSize = 14.sp, textAlign = TextAlign.Center, lineHeight = 20.sp)
            // The price, or the fallback, is the format argument of the support_button string, so
            // that resource decides where the price appears in the label.
            Button(
                onClick = onSupport,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = BrandDeepTeal)
            ) { Text(stringResource(R.string.support_button, price ?: "$2.80"), fontWeight = FontWeight.Bold) }
            // The label lambda is the shared instance from SupportSheetSingletons, not a new
            // lambda on each recomposition.
            TextButton(onClick = onDismiss, content = SupportSheetSingletons.maybeLaterLabel)
        }
    }
}
