/*
 * Draws the app's bottom area: a Quran mini player stacked above a five-tab navigation bar on a
 * layered gradient background. The caller owns the selected tab and passes it in as currentTab,
 * and taps are reported back through onTabSelect. While a guide is locked, taps are filtered so
 * that only the tab named by guideRequiredTab gets through. Mini player navigation requests go
 * straight to onMiniPlayerNavigate and are not filtered by the guide lock.
 */
package app.rendatec

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Mosque
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The bar is stateless, so the highlight changes only when the caller passes a new currentTab. If
 * currentTab matches no item index from 0 to 4, no item is shown as selected.
 */
@Composable
fun AppBottomNavBar(
    currentTab: Int,
    isGuideLocked: Boolean,
    guideRequiredTab: Int?,
    onTabSelect: (Int) -> Unit,
    onMiniPlayerNavigate: (surah: Int, ayah: Int) -> Unit
) {
    // The Column puts the mini player first, so it sits directly above the bar. On the background
    // Box, navigationBarsPadding comes after background, so the gradient fills the system
    // navigation inset while the bar's content is padded clear of it.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Mini player stays above the nav bar
        QuranMiniPlayerBar(
            onNavigate = onMiniPlayerNavigate
        )

        // Nav bar background
        Box(
            modifier = Modifier
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color(0xFF0E7E68),
                            Color(0xFF041F15)
                        )
                    )
                )
                .navigationBarsPadding()
        ) {
            // The overlay uses matchParentSize, so it takes the Box's size without changing it. It
            // runs from the top-left corner toward an infinite x at y 160, which gives a faint
            // diagonal sheen that fades to transparent.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(
                        Brush.linearGradient(
                            colors = listOf(
                                Color.White.copy(alpha = 0.10f),
                                Color.White.copy(alpha = 0.02f),
                                Color.Transparent
                            ),
                            start = androidx.compose.ui.geometry.Offset(0f, 0f),
                            end = androidx.compose.ui.geometry.Offset(Float.POSITIVE_INFINITY, 160f)
                        )
                    )
            )
            // This 1dp line is declared after the overlay, so it is drawn on top of it at the top
            // edge. It fades to transparent at both ends and is brightest in the middle.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .align(Alignment.TopCenter)
                    .background(
                        Brush.horizontalGradient(
                            listOf(
                                Color.Transparent,
                                BrandGlowAqua.copy(alpha = 0.55f),
                                Color.White.copy(alpha = 0.38f),
                                BrandGlowAqua.copy(alpha = 0.55f),
                                Color.Transparent
                            )
                        )
                    )
            )
            // The container colour is transparent so the gradient Boxes behind the bar stay
            // visible.
            NavigationBar(
                containerColor = Color.Transparent,
                contentColor = Color.White
            ) {

                // Each index is the value sent to onTabSelect and compared with currentTab. The
                // label block also checks for index 4, so changing the indices means updating that
                // check too.
                val items = listOf(
                    NavItem(NavIcon.Vector(Icons.Default.Home), "Home", 0),
                    NavItem(NavIcon.Vector(Icons.Default.Restaurant), "Halal", 1),
                    NavItem(NavIcon.Vector(Icons.Default.Mosque), "Prayer", 2),
                    NavItem(NavIcon.Vector(Icons.Default.CalendarMonth), "Planner", 3),

                    // Drawable icon
                    NavItem(NavIcon.Drawable(R.drawable.ic_quran), "Quran", 4)
                )

                // The selection test runs again for each item on every recomposition, and each
                // icon's tint and label colour follow it.
                items.forEach { item ->
                    val selected = currentTab == item.index

                    // Icon and Text get explicit colours, so from the colors block only the
                    // indicator colour visibly affects the item.
                    NavigationBarItem(
                        selected = selected,
                        onClick = {
                            if (!isGuideLocked) {
                                // Without a guide lock, every tap is passed on, including a tap on
                                // the tab that is already selected.
                                onTabSelect(item.index)
                            } else if (guideRequiredTab != null && item.index == guideRequiredTab) {
                                // Under a lock, only the required tab responds. For example, with
                                // guideRequiredTab 2, tapping Prayer calls onTabSelect(2) and
                                // tapping Home does nothing. If guideRequiredTab is null, no tab
                                // responds at all.
                                onTabSelect(item.index)
                            }
                        },
                        icon = {
                            when (val icon = item.icon) {
                                is NavIcon.Vector -> Icon(
                                    imageVector = icon.imageVector,
                                    contentDescription = item.label,
                                    tint = if (selected) Color.White else Color.White.copy(alpha = 0.42f)
                                )

                                is NavIcon.Drawable -> Icon(
                                    painter = painterResource(icon.resId),
                                    contentDescription = item.label,
                                    tint = if (selected) Color.White else Color.White.copy(alpha = 0.42f)
                                )
                            }
                        },
                        label = {
                            if (item.index == 4) {
                                // Index 4 shows two fixed stacked words instead of item.label.
                                // Font size and line height are both 8sp, so the two lines fit in
                                // the label space that other items fill with one 11sp line.
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    Text(
                                        "Quran",
                                        color = if (selected) Color.White else Color.White.copy(alpha = 0.42f),
                                        fontSize = 8.sp,
                                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                                        lineHeight = 8.sp
                                    )
                                    // This second line has the same styling as the first, so both
                                    // change weight and alpha together when selection changes.
                                    Text(
                                        "Hadith",
                                        color = if (selected) Color.White else Color.White.copy(alpha = 0.42f),
                                        fontSize = 8.sp,
                                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                                        lineHeight = 8.sp
                                    )
                                }
                            } else {
                                // Every other item shows its own label at 11sp and is bold only
                                // while selected.
                                Text(
                                    item.label,
                                    color = if (selected) Color.White else Color.White.copy(alpha = 0.42f),
                                    fontSize = 11.sp,
                                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
                                )
                            }
                        },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = Color.White,
                            selectedTextColor = Color.White,
                            indicatorColor = Color.White.copy(alpha = 0.16f),
                            unselectedIconColor = Color.White.copy(alpha = 0.42f),
                            unselectedTextColor = Color.White.copy(alpha = 0.42f)
                        )
                    )
                }
            }
        }
    }
}
