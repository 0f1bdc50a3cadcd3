package app.rendatec

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.rendatec.ui.theme.ThemeMuted

@Composable
fun StackGroupBottomSheet(
    group: List<RestaurantClusterItem>,
    onRestaurantClick: (Restaurant) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val sheetScrollState = rememberScrollState()
    // Sorting is redone only when a different group is passed. The address strip and the rows both
    // use this name order, so the address comes from the alphabetically first restaurant.
    val sorted = remember(group) { group.sortedBy { it.restaurant.name } }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .fillMaxHeight(0.45f)
            .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            .background(MaterialTheme.colorScheme.surface)
            .aquaScrollbar(sheetScrollState, topPadding = 52.dp, bottomPadding = 32.dp),
    ) {
        // The 52.dp top padding keeps the first entry clear of the header row, which is drawn
        // later in this Box and so sits on top of the scrolling list. The scrollbar insets above
        // use the same 52/32 values.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(sheetScrollState)
                .padding(start = 20.dp, top = 52.dp, end = 28.dp, bottom = 32.dp),
        ) {
            // Address strip shown once at the top using the first restaurant in the stack.
            sorted.firstOrNull()?.restaurant?.address
                ?.takeIf { it.isNotBlank() }
                ?.let { addr ->
                    val truncated = addr.take(60).let { if (addr.length > 60) "$it..." else it }
                    // Addresses longer than 60 characters are cut to 60 and given "...". A
                    // 75-character address shows 60 characters plus the dots, and a 60-character
                    // one is shown unchanged.
                    Text(
                        text = truncated,
                        color = ThemeMuted,
                        fontSize = 11.sp,
                        lineHeight = 15.sp,
                        modifier = Modifier.padding(bottom = 12.dp),
                    )
                }

            HorizontalDivider(
                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
            )

            sorted.forEachIndexed { index, item ->
                val r = item.restaurant
                val tierNorm = r.verificationTier?.lowercase()
                // A restaurant counts as verified only when it has a non-blank tier other than
                // "self_declared", in any letter case. A null tier and "SELF_DECLARED" are both
                // treated as self-declared.
                val isVerified = !r.verificationTier.isNullOrBlank() && tierNorm != "self_declared"
                // A verified restaurant with no cert body still shows the self-declared label. Its
                // chip colours follow isVerified, not the label.
                val chipText = if (isVerified && !r.certBody.isNullOrBlank()) {
                    r.certBody!!
                } else {
                    stringResource(R.string.restaurant_detail_chip_self_declared)
                }
                val chipBg = if (isVerified) BrandDeepTeal.copy(alpha = 0.10f) else Color(0xFFFFF3E0)
                val chipText_ = if (isVerified) BrandDeepTeal else Color(0xFFE58A07)

                // Keyed on the context, the restaurant and the callback, so the click lambda stays
                // the same object across recompositions unless one of them changes.
                val openDetail = remember(context, r, onRestaurantClick) {
                    {
                        val intent = Intent(context, RestaurantDetailActivity::class.java).apply {
                            // The id is passed as a Long, so it has to be read back as a long
                            // extra.
                            putExtra(RestaurantDetailActivity.EXTRA_RESTAURANT_ID, r.id.toLong())
                        }
                        context.startActivity(intent)
                        onRestaurantClick(r)
                    }
                }

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = openDetail)
                        .padding(vertical = 12.dp),
                ) {
                    Text(
                        text = r.name,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Only the first comma-separated cuisine is shown, trimmed, so "Thai,
                        // Indian" becomes "Thai". A null cuisine shows no chip.
                        r.cuisine?.split(",")?.firstOrNull()?.trim()?.let { cuisine ->
                            DetailChip(
                                text = cuisine,
                                bg = MaterialTheme.colorScheme.surfaceVariant,
                                fg = MaterialTheme.colorScheme.onSurfaceVariant,
                                icon = "🍽",
                            )
                        }
                        DetailChip(
                            text = chipText,
                            bg = chipBg,
                            fg = chipText_,
                            showDot = true,
                        )
                    }
                }

                // Dividers go only between rows, never after the last one.
                if (index < sorted.size - 1) {
                    HorizontalDivider(
                        color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.35f),
                    )
                }
            }
        }

        // Header row over the list: "N restaurants here" label + close button
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = stringResource(R.string.map_stack_restaurants_here, sorted.size),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Box(
                modifier = Modifier
                    .size(22.dp)
                    .background(
                        MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.9f),
                        RoundedCornerShape(50),
                    )
                    .clickable(onClick = onDismiss),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = stringResource(R.string.map_close_desc),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.size(13.dp),
                )
            }
        }
    }
}
