/*
 * Shows the completed khatam records on a full-page background: a header row with a back button
 * and title, then a lazy list with one card per record. Each card shows the record's ordinal label
 * and formatted date. Records appear in the order the caller passes them; the screen does no
 * sorting or state keeping of its own. With an empty list only the header and the trailing spacer
 * appear.
 */
package app.rendatec

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The completed khatams, first one first ("1st Khatam", its date). */
@Composable
fun KhatamHistoryScreen(history: List<KhatamRecord>, onBack: () -> Unit) {
    // The page colour comes from LocalAppColors, so it follows the current app colour set.
    Column(Modifier.fillMaxSize().background(LocalAppColors.current.pageBg)) {
        Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            // Going back is left entirely to the caller through onBack.
            IconButton(onClick = onBack) {
                // "Back" is what screen readers announce for this icon.
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = "Back",
                    tint = BrandDeepTeal
                )
            }
            // The title comes from a string resource, so it is localised.
            Text(stringResource(R.string.quran_journey_khatam_history_label), color = BrandDeepTeal, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        // The horizontal padding is on the list itself, so every card and the trailing spacer are
        // inset alike.
        LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
            // Without a key, Compose tracks these cards by position in the list.
            items(history) { record ->
                Card(
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = QuranAquaRowBg),
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                ) {
                    Column(Modifier.padding(14.dp)) {
                        // Both labels come ready-made from the record; the card does no
                        // formatting.
                        Text(record.ordinalLabel, color = BrandDeepTeal, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                        // At 70% alpha the date reads as secondary to the ordinal label.
                        Text(record.formattedDate, color = BrandDeepTeal.copy(alpha = 0.7f), fontSize = 12.sp)
                    }
                }
            }
            // A fixed 16.dp gap emitted as its own list item, not as padding on a neighbouring item.
            item {
                // Because it follows the items block, the gap always comes after the last card,
                // and it is still present when the history is empty.
                Spacer(
                    modifier = Modifier.height(16.dp)
                )
            }
        }
    }
}
