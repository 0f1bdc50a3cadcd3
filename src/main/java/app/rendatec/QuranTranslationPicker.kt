/*
 * Shows translation options in a dropdown panel of fixed size, highlights the option equal to
 * `selectedTranslation`, and reports a tap through `onSelect` followed by `onDismiss`. One
 * `LazyListState` is shared by the list, which scrolls it, and by an effect keyed on `expanded`,
 * which jumps it toward the selection. The scrollbar thumb and the bottom chevron read the same
 * state when they recompose. The caller owns the open state through `expanded` and `onDismiss`.
 */
package app.rendatec

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Scrollable translation picker in a fixed-size dropdown.
 * Extra items are reachable by scrolling, indicated by a scrollbar and a chevron.
 */
@Composable
fun QuranTranslationPicker(
    expanded: Boolean,
    selectedTranslation: TranslationOption,
    options: List<TranslationOption> = TRANSLATION_OPTIONS,
    onDismiss: () -> Unit,
    onSelect: (TranslationOption) -> Unit
) {
    // `indexOf` returns -1 when the selection is not in `options`. Coercing it to 0 makes the
    // header report position 1 and keeps the auto-scroll below from running.
    val selectedIndex = options.indexOf(selectedTranslation).coerceAtLeast(0)
    // Remembered while this composable stays in composition, so the effect, the list and the
    // indicators all work on the same scroll position.
    val listState = rememberLazyListState()

    // Auto-scroll to put selected item in view on expand (only when farther down the list)
    LaunchedEffect(expanded) {
        // The effect restarts each time `expanded` changes, and closing does nothing because of
        // the `expanded` check. Selections at indices 0 to 3 leave the list where it is.
        if (expanded && selectedIndex > 3) {
            // Scrolls to the item before the selection so one earlier option stays above it. For
            // example, `selectedIndex` 7 puts item 6 at the top.
            listState.scrollToItem((selectedIndex - 1).coerceAtLeast(0))
        }
    }

    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
        modifier = Modifier.background(BrandDeepTeal)
    ) {
        // The fixed height gives the `LazyColumn` a bounded size inside the menu's own scrolling
        // content, so the options are not all laid out at once.
        Box(Modifier.size(width = 240.dp, height = 320.dp)) {
            Column(Modifier.fillMaxSize()) {
                // Header: label and current position
                Row(
                    Modifier
                        .fillMaxWidth()
                        .background(BrandDarkTeal)
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        stringResource(R.string.quran_picker_header_label),
                        color = BrandGlowAqua,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Medium,
                        letterSpacing = 0.5.sp
                    )
                    // The selection is shown 1-based next to `options.size`. For example, index 4
                    // of 12 passes 5 and 12 to the format string.
                    Text(
                        stringResource(R.string.quran_picker_count_format, selectedIndex + 1, options.size),
                        color = BrandGlowAqua,
                        fontSize = 9.sp
                    )
                }
                // `weight` gives the list whatever height the header leaves. The `Box` lets the
                // scrollbar and chevron overlay the list instead of taking space beside it.
                Box(Modifier.weight(1f)) {
                    LazyColumn(
                        Modifier.fillMaxSize(),
                        state = listState
                    ) {
                        items(options) { option ->
                            val isSelected = option == selectedTranslation
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .background(
                                        if (isSelected) BrandDarkTeal else Color.Transparent
                                    )
                                    .clickable {
                                        // `onSelect` runs before `onDismiss`, so the caller has
                                        // the new choice before it is asked to close the menu.
                                        onSelect(option)
                                        onDismiss()
                                    }
                                    .padding(start = 14.dp, end = 18.dp, top = 10.dp, bottom = 10.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    option.displayName,
                                    color = if (isSelected) BrandGlowAqua else Color.White,
                                    fontSize = 13.sp,
                                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                                )
                            }
                        }
                    }

                    // Scrollbar on the right: thumb height and position from list state
                    val layoutInfo = listState.layoutInfo
                    val totalCount = layoutInfo.totalItemsCount
                    // `layoutInfo` is observable state, so this block recomposes as the list
                    // scrolls. Rows that are only partly on screen count as visible.
                    val visibleCount = layoutInfo.visibleItemsInfo.size
                    // The thumb is drawn only when some, but not all, items are on screen. If
                    // every option fits, `visibleCount` equals `totalCount` and no bar appears.
                    if (totalCount > 0 && visibleCount in 1 until totalCount) {
                        // The thumb's share of the track is the visible share of the items. For
                        // example, 5 of 20 gives 0.25, while 1 of 40 would give 0.025 and is
                        // raised to 0.15 so the thumb stays grabbable-looking.
                        val thumbFraction = (visibleCount.toFloat() / totalCount).coerceIn(0.15f, 0.95f)
                        // This is the number of positions the first visible index can move
                        // through. Keeping it at least 1 keeps the division below defined.
                        val scrollableCount = (totalCount - visibleCount).coerceAtLeast(1)
                        // For example, first visible index 6 with 15 scrollable positions gives
                        // 0.4.
                        val positionFraction = (listState.firstVisibleItemIndex.toFloat() / scrollableCount).coerceIn(0f, 1f)
                        BoxWithConstraints(
                            Modifier
                                .align(Alignment.CenterEnd)
                                .fillMaxHeight()
                                .width(6.dp)
                                .padding(vertical = 4.dp)
                        ) {
                            // `maxHeight` is the track height after the 4 dp vertical padding.
                            val thumbHeightDp = maxHeight * thumbFraction
                            // The thumb's top moves only through the track height not covered by
                            // the thumb, so at fraction 1 its bottom meets the track's bottom. For
                            // example, a 200 dp track with fraction 0.25 gives a 50 dp thumb, and
                            // position 0.4 puts its top at 60 dp.
                            val thumbTopDp = (maxHeight - thumbHeightDp) * positionFraction
                            Box(
                                Modifier
                                    .offset(y = thumbTopDp)
                                    .width(3.dp)
                                    .height(thumbHeightDp)
                                    .background(
                                        color = BrandGlowAqua.copy(alpha = 0.7f),
                                        shape = RoundedCornerShape(2.dp)
                                    )
                            )
                        }
                    }

                    // Chevron at bottom when more items to scroll
                    if (listState.canScrollForward) {
                        // The gradient runs from transparent to the menu background and fades the
                        // last rows. It is drawn before the icon so the chevron sits on top.
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .height(40.dp)
                                .align(Alignment.BottomCenter)
                                .background(
                                    Brush.verticalGradient(
                                        colors = listOf(Color.Transparent, BrandDeepTeal)
                                    )
                                )
                        )
                        // A null `contentDescription` leaves the chevron out of accessibility
                        // services, marking it as decoration.
                        Icon(
                            Icons.Default.KeyboardArrowDown,
                            contentDescription = null,
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .padding(bottom = 4.dp)
                                .size(18.dp),
                            tint = BrandGlowAqua
                        )
                    }
                }
            }
        }
    }
}
