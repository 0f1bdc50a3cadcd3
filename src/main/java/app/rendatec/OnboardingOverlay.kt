/*
 * Draws a step-by-step onboarding overlay in Jetpack Compose: a dimmed scrim, an optional bouncing
 * arrow toward a bottom-bar tab, and an animated card or chip chosen by the current
 * OnboardingStep. OnboardingOverlay is the entry point: it renders nothing for INACTIVE and
 * COMPLETE, then derives the scrim area, darkness, content position and content from the step.
 * Every "next" or "finish" button is wired to the caller's onAdvance, so the caller owns moving
 * between steps and this code only reflects the step it is given. Card steps share the
 * OnboardingCard shell, which stacks StepDots, a title, optionally scrolling sections built from
 * OBWidgetLabel, OBBodyText and OBHighlightRow, and asset images decoded by WidgetScreenshot. The
 * only state held here is what Compose remembers: the arrow animation, scroll positions and
 * decoded bitmaps.
 */
package app.rendatec

import android.graphics.BitmapFactory
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoStories
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shared palette, internal so other files in the module can reuse it; OBDeepTeal is the main
 * accent for titles, buttons, step dots, label bars and the guide chip background.
 */
internal val OBDeepTeal   = Color(0xFF0A5E4E)
internal val OBBrightAqua = Color(0xFF20C5B1)
internal val OBGlowAqua   = Color(0xFF40E8D0)   // arrow color
/**
 * Amber is reserved for the "Support the Team" button and the "Exclusive" pill drawn by
 * OBWidgetLabel.
 */
internal val OBAmber      = Color(0xFFE8A23B)

/**
 * Height kept clear at the bottom for the navigation bar; the guide scrim, the bouncing arrow, the
 * guide chip and the home-prayer fallback position all offset from it, so changing it moves all of
 * them together.
 */
private val NAV_BAR_CLEARANCE = 88.dp

// ── Cert row ──────────────────────────────────────────────────────────────────

@Composable
internal fun CertRow(flag: String, body: String, count: String) {
    // Lays out a flag, a body text and a count pill in one row, vertically centred, with 4dp of
    // space above and below.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(flag, fontSize = 18.sp, modifier = Modifier.padding(end = 10.dp))
        // weight(1f) gives the body all width left after the flag and the pill, so long text wraps
        // here and the pill stays pinned to the right edge.
        Text(body, fontSize = 13.sp, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface)
        // The pill pairs a 10%-alpha teal background with full-strength teal bold text, the same
        // pill style as the "Exclusive" badge but in teal.
        Surface(shape = RoundedCornerShape(20.dp), color = OBDeepTeal.copy(alpha = 0.1f)) {
            Text(count, fontSize = 12.sp, fontWeight = FontWeight.Bold, color = OBDeepTeal, modifier = Modifier.padding(horizontal = 10.dp, vertical = 3.dp))
        }
    }
}

// ── Bouncing arrow ────────────────────────────────────────────────────────────

@Composable
private fun BouncingArrow(step: OnboardingStep, modifier: Modifier = Modifier) {
    // screenWidthDp is the configuration width, so the horizontal position assumes the overlay
    // spans the full screen width and the tab bar is split into equal slots.
    val configuration = LocalConfiguration.current
    val screenWidthDp = configuration.screenWidthDp
    val tabCount = 5
    // Finds the centre of the target tab slot out of five equal slots; for example a 400dp screen
    // with requiredTabIndex 2 gives 400 × 2.5 / 5 = 200dp. coerceIn keeps any out-of-range index
    // on the first or last slot so the arrow never leaves the screen.
    val targetDp = screenWidthDp.dp * (step.requiredTabIndex.coerceIn(0, tabCount - 1) + 0.5f) / tabCount.toFloat()
    // Shifts the glyph left by 12dp so roughly its middle, not its left edge, lands on the
    // computed slot centre.
    val arrowX = targetDp - 12.dp

    // The transition lives only while BouncingArrow is in composition, so it starts when a guide
    // step appears and stops when it leaves.
    val infiniteTransition = rememberInfiniteTransition(label = "bounce")
    // Runs 0 → 10 over 550ms with FastOutSlowIn easing and then plays back in reverse, so the
    // arrow moves 10dp down and back in a 1100ms cycle, forever.
    val bounce by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 10f,
        animationSpec = infiniteRepeatable(
            animation = tween(550, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "bounce_offset",
    )

    // The caller aligns this box to the bottom; the bottom padding lifts it 4dp above the nav-bar
    // clearance, and TopStart alignment means the x offset is measured from the left edge,
    // matching how targetDp was computed.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = NAV_BAR_CLEARANCE + 4.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // A positive y offset moves the arrow downward toward the bar, so the bounce points at the
        // tab.
        Text(
            text = "▼",
            color = OBGlowAqua,
            fontSize = 22.sp,
            modifier = Modifier.offset(x = arrowX, y = bounce.dp),
        )
    }
}

// ── Main overlay ──────────────────────────────────────────────────────────────

@Composable
fun OnboardingOverlay(
    step: OnboardingStep,
    onAdvance: () -> Unit,
    onSupportClick: () -> Unit,
    prayerPillarBottomY: Dp = 0.dp,
) {
    // Returning before any composable is emitted means no scrim, arrow or card exists in these two
    // states.
    if (step == OnboardingStep.INACTIVE || step == OnboardingStep.COMPLETE) return

    // Guide steps are those that ask the user to tap a tab; they get the partial scrim, the arrow
    // and a chip instead of a card.
    val isGuide = step.isGuideStep
    val isHomePrayer = step == OnboardingStep.HOME_PRAYER_INTRO

    // For guide steps the dark layer stops NAV_BAR_CLEARANCE above the bottom, leaving the
    // navigation bar undimmed so the tab the arrow points at stays visible; every other step dims
    // the whole area.
    val scrimModifier = if (isGuide) {
        Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .padding(bottom = NAV_BAR_CLEARANCE)
    } else {
        Modifier.fillMaxWidth().fillMaxSize()
    }

    // Anchor below the prayer pillar when its position is known; fixed position is only the fallback
    val showPillarCard = isHomePrayer && prayerPillarBottomY > 0.dp
    // Example: a pillar bottom at 240dp places the tooltip at 248dp from the top; the default of
    // 0dp means the position is unknown and the fixed bottom fallback is used instead.
    val tooltipTopPadding = if (showPillarCard) prayerPillarBottomY + 8.dp else 0.dp

    // Children are drawn in order, so the scrim sits at the back, the arrow above it and the
    // animated content on top.
    Box(modifier = Modifier.fillMaxSize()) {
        Box(
            modifier = scrimModifier
                .background(
                    Color.Black.copy(
                        alpha = when {
                            // Guide steps use 0.68 and the home prayer tooltip 0.60 so more of the
                            // screen behind stays readable; full cards use the darker 0.75.
                            isGuide -> 0.68f
                            isHomePrayer -> 0.60f
                            else -> 0.75f
                        }
                    )
                ),
        )

        // The arrow shares the scrim's BoxScope, so align() here refers to the full-size outer
        // Box.
        if (isGuide) BouncingArrow(step, Modifier.align(Alignment.BottomCenter))

        // Built inside the Box because align() is only available in BoxScope. Guide chips sit 12dp
        // above the clearance (plus 8dp vertical padding), the home tooltip follows the pillar or
        // a bottom fallback, and every card step is bottom-aligned at full width with no padding
        // so the sheet touches the screen edges.
        val contentModifier = Modifier.then(
            when {
                // The chip ends up above the arrow, which itself sits only 4dp above the
                // clearance, so the two do not overlap.
                isGuide -> Modifier
                    .align(Alignment.BottomCenter)
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .padding(bottom = NAV_BAR_CLEARANCE + 12.dp)
                // offset moves the drawn tooltip down by the pillar position without changing how
                // the Box measures it, so it stays top-aligned and shifts only by the measured
                // pillar bottom.
                isHomePrayer && showPillarCard -> Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .offset(y = tooltipTopPadding)
                // Fallback when the pillar position is not known: the tooltip is bottom-aligned
                // 52dp above the nav-bar clearance.
                isHomePrayer -> Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .padding(bottom = NAV_BAR_CLEARANCE + 52.dp)
                else -> Modifier.align(Alignment.BottomCenter).fillMaxWidth()
            }
        )

        // Content is keyed on the step: the new one slides in from a quarter of its height below
        // while fading in over 300ms, and the old one slides up a quarter and fades out over
        // 200ms. contentModifier is computed from the current step, so both old and new content
        // are placed using the new step's position during the transition.
        AnimatedContent(
            targetState = step,
            transitionSpec = {
                (slideInVertically { it / 4 } + fadeIn(tween(300))) togetherWith
                        (slideOutVertically { -it / 4 } + fadeOut(tween(200)))
            },
            modifier = contentModifier,
        ) { s ->
            when (s) {
                // Every card receives onAdvance directly, so pressing its main button asks the
                // caller to move to the next step.
                OnboardingStep.HOME_PRAYER_INTRO -> HomePrayerTooltipCard(onAdvance)

                // Guide chips carry no button and no callback, so nothing in this overlay leaves a
                // guide step; the step must be advanced from outside.
                OnboardingStep.GUIDE_TO_HALAL ->
                    GuideChip(
                        iconContent = {
                            Icon(Icons.Default.KeyboardArrowDown, null, tint = Color.White, modifier = Modifier.size(18.dp))
                        },
                        label = "Tap  Halal  in the bar below",
                    )
                OnboardingStep.HALAL_DIRECTORY -> HalalDirectoryCard(onAdvance)

                OnboardingStep.GUIDE_TO_PRAYER ->
                    GuideChip(
                        iconContent = {
                            Icon(Icons.Default.Schedule, null, tint = Color.White, modifier = Modifier.size(18.dp))
                        },
                        label = "Tap  Prayer  in the bar below",
                    )
                OnboardingStep.PRAYER_WIDGETS -> PrayerWidgetsCard(onAdvance)

                OnboardingStep.GUIDE_TO_PLANNER ->
                    GuideChip(
                        iconContent = {
                            Icon(Icons.Default.CalendarToday, null, tint = Color.White, modifier = Modifier.size(18.dp))
                        },
                        label = "Tap  Planner  in the bar below",
                    )
                OnboardingStep.PLANNER_INTRO -> PlannerIntroCard(onAdvance)

                OnboardingStep.GUIDE_TO_QURAN ->
                    GuideChip(
                        iconContent = {
                            Icon(Icons.Default.AutoStories, null, tint = Color.White, modifier = Modifier.size(18.dp))
                        },
                        label = "Tap  Quran Hadith  in the bar below",
                    )
                // The final card has two exits; both advance, but the support path calls onAdvance
                // first and only then onSupportClick, so the tour has moved on before the support
                // action runs.
                OnboardingStep.QURAN_SUPPORT -> QuranSupportCard(
                    onComplete = onAdvance,
                    onSupport = { onAdvance(); onSupportClick() },
                )

                else -> Unit
            }
        }
    }
}

// ── Guide chip ────────────────────────────────────────────────────────────────

@Composable
private fun GuideChip(iconContent: @Composable () -> Unit, label: String) {
    // The chip fills the width given by contentModifier and uses the deep teal with tonal
    // elevation so it stands out over the lighter guide scrim.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = OBDeepTeal,
        tonalElevation = 8.dp,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            // Wrapping the icon slot in a padded Box keeps a 10dp gap before the label whatever
            // icon the caller supplies.
            Box(modifier = Modifier.padding(end = 10.dp)) { iconContent() }
            Text(
                label,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                color = Color.White,
                textAlign = TextAlign.Center,
            )
        }
    }
}

// ── Home prayer intro — compact, non-intrusive tooltip anchored near the pillar ──

@Composable
private fun HomePrayerTooltipCard(onNext: () -> Unit) {
    // A column of a pointer glyph above a rounded surface, both full width, so the tooltip appears
    // to point up at the prayer pillar.
    Column(modifier = Modifier.fillMaxWidth()) {
        // Upward arrow pointer
        Text(
            text = "▲",
            fontSize = 28.sp,
            color = MaterialTheme.colorScheme.surface,
            modifier = Modifier.align(Alignment.CenterHorizontally),
        )
        // Unlike OnboardingCard, all four corners are rounded and there is no scroll area, since
        // this tooltip floats rather than sitting at the screen bottom.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 16.dp,
        ) {
            Column(modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 14.dp)
            ) {
                // Index 0 lights the first of five dots; the later cards pass 1 to 4, so the dots
                // track the five non-guide steps in order.
                StepDots(activeIndex = 0)
                Text("🕌", fontSize = 28.sp)
                Spacer(Modifier.height(4.dp))
                Text(
                    "Your Prayer Tracker",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    color = OBDeepTeal,
                )
                Spacer(Modifier.height(8.dp))
                OBBodyText(
                    "Track your 5 daily prayers with a single tap. " +
                    "Mark each prayer done once its time has passed. " +
                    "Gold action buttons throughout the home screen give one-tap access " +
                    "to Qibla, Wudhu guide, the Planner, and Hajj."
                )
                Spacer(Modifier.height(12.dp))
                // Calls onNext, which is the overlay's onAdvance.
                OBButton("Got it — show me more", onNext)
            }
        }
    }
}

// ── Card: Halal Directory ─────────────────────────────────────────────────────

@Composable
private fun HalalDirectoryCard(onNext: () -> Unit) {
    // Long content goes in the scrollable area capped at 360dp, while the button is passed as
    // bottomContent so it stays outside the scroll and is always visible.
    OnboardingCard(
        emoji = "🍽️", title = "Halal Restaurants Directory",
        stepIndex = 1, scrollable = true,
        bottomContent = { OBButton("Got it, let's continue →", onNext) },
    ) {
        // ── Overview ──────────────────────────────────────────────────────
        OBBodyText(
            "Two data sources are merged: a community-curated spreadsheet maintained " +
            "via Google Sheets, and live geo-proximity queries against Overpass/OpenStreetMap " +
            "around your location. Results are deduplicated by fuzzy-matching restaurant names " +
            "and addresses, then ranked — sponsored entries and community-verified listings " +
            "always rise to the top."
        )

        // Sections are separated by 12–14dp spacers and each starts with an OBWidgetLabel, which
        // also adds the "Exclusive" pill.
        Spacer(Modifier.height(14.dp))

        // ── Category tabs ─────────────────────────────────────────────────
        OBWidgetLabel("Category Tabs")
        // Each OBHighlightRow keeps its emoji aligned with the first line of text, so long
        // descriptions wrap under their own column.
        OBHighlightRow("🍴", "All — every halal restaurant nearby, mixed freely.")
        OBHighlightRow("🥩", "")
        // inline: ambassador badge next to Zabihah certifier
        Text(
            "The Zabihah logo that appears next to a certifying agency is an Ambassador marker — " +
            "that restaurant has a founding-member review left for that certifier.",
            fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
            lineHeight = 16.sp, modifier = Modifier.padding(start = 26.dp, bottom = 6.dp),
        )
        OBHighlightRow("🐟", "Seafood & BBQ — grill spots, fish specifically, and smokehouses. A rating star appears when 5+ users have reviewed.")
        OBHighlightRow("🍬", "Dessert & Bakery — specialist cafes and dessert listings separated from the main list. A rating appears when 5+ user reviews exist.")
        OBHighlightRow("🥩", "Beef — listings that serve or specialise in beef.")

        Spacer(Modifier.height(12.dp))

        // ── Featured cuisines ──────────────────────────────────────────────
        OBWidgetLabel("Featured Cuisines")
        OBBodyText("A scrollable row of cuisine shortcuts. Tap any cuisine to instantly filter the map and list to only that type — Turkish, Arab, Desi, Indo-Chinese, and more. Tap All to clear.")

        Spacer(Modifier.height(12.dp))

        // ── Business category filter ──────────────────────────────────────
        OBWidgetLabel("Business Category Filter")
        OBBodyText("Filter by type of establishment: Full Restaurant, Café / Coffee, Bar / Lounge, Food Truck / Mobile, Catering / Wholesale, or Grocery. Combine with certifier, cuisine, and category filters for precise results.")

        Spacer(Modifier.height(12.dp))

        // ── Right-rail buttons ─────────────────────────────────────────────
        OBWidgetLabel("Map Panel Buttons")
        // The emoji argument is plain text, so symbols of any width can be used; the text column
        // takes the remaining width.
        OBHighlightRow("➕", "\"Add a Listing\" — submit a new restaurant to the community directory.")
        OBHighlightRow("⚠️", "\"Report Location\" — flag a closure or incorrect info, sent to the team.")
        OBHighlightRow("🕐", "\"Prayer Times\" — jump to prayer times for the area shown on the map.")
        OBHighlightRow("🔍", "\"Reset to my location\" — zooms back to your current GPS position.")

        Spacer(Modifier.height(12.dp))

        // ── Restaurant cards ───────────────────────────────────────────────
        OBWidgetLabel("Restaurant Cards")
        // A multi-character star string is accepted as the "emoji", since OBHighlightRow just
        // renders it as text before the description.
        OBHighlightRow("★★★★☆", "Community star rating with review count. Stars only appear once 5 reviews exist. Bayesian weighting stabilises the score.")
        OBHighlightRow("⬆", "Upvote — boosts the restaurant in everyone's list.")
        OBHighlightRow("💬", "Chat — start or join the community conversation for this place.")
        OBHighlightRow("👤", "Your Recommendation — after 10 reviews, a blended community AI overview. Every call deducts 500 credits from your balance — check Credits to see what's left.")

        Spacer(Modifier.height(12.dp))

        // ── Badges ────────────────────────────────────────────────────────
        OBWidgetLabel("Badges & Trust Markers")
        OBHighlightRow("✅", "Verified — our team visited or the community confirmed genuine halal practices.")
        OBHighlightRow("📘", "Reviewed by Kitab — verified against the book's dataset.")
        OBHighlightRow("★", "[Name] Ambassador — this user wrote a founding-member certifier review for this place.")

        Spacer(Modifier.height(12.dp))

        // ── Bottom sheet ──────────────────────────────────────────────────
        OBWidgetLabel("Bottom Sheet (50% scroll)")
        OBBodyText("Pull the sheet up to 50% to reveal community reviews, the AI Recommendation button, and the certifier starter-review grid. Pull to 100% to open the full Chat tab.")

        Spacer(Modifier.height(12.dp))

        // ── Queue FAB ─────────────────────────────────────────────────────
        OBWidgetLabel("Coach Marks (Onboarding Queue)")
        OBBodyText("A gold queue button at the bottom-left corner shows how many onboarding hints are still pending. Tap it to step through each coach mark one by one. It disappears once all hints have been seen.")
    }
}

// ── Card: Prayer Screen & Widgets ────────────────────────────────────────────

@Composable
private fun PrayerWidgetsCard(onNext: () -> Unit) {
    // Step dot 2 of five; like the other cards, the content scrolls inside the 360dp cap and the
    // "Next →" button stays fixed below it.
    OnboardingCard(
        emoji = "📊", title = "Prayer Screen & Widgets",
        stepIndex = 2, scrollable = true,
        bottomContent = { OBButton("Next →", onNext) },
    ) {
        // ── Annual Prayer Hours ────────────────────────────────────────────
        OBWidgetLabel("Annual Prayer Hours")
        OBBodyText("Each day carries a standing obligation. This widget totals the hours you have spent in prayer throughout the year so far — a quiet, honest measure of how much of your life has been given in worship. The Conquered Stars panel beside it keeps a tally of not-yet-prayed Fajr as visual reminders. Hajj-cleared days are shown in a distinct colour.")
        // The path is relative to the app's assets folder; if the file cannot be opened or
        // decoded, WidgetScreenshot draws nothing and the text above is shown alone.
        WidgetScreenshot("onboarding/prayer_hours-card.jpg")

        Spacer(Modifier.height(16.dp))

        // ── Sawm Months ───────────────────────────────────────────────────
        OBWidgetLabel("Sawm (Fasting) Months")
        OBBodyText("The grid below the Annual Prayer Hours shows every Sawm (fasting) day for the year. A solid amber circle (◉) means you fasted all 5 days that month; a ring (◎) means you fasted some of them. A dash (–) means you did not fast that month. Tap any of the 12 months to jump straight to the Planner and mark or review your fasting days. It disappears once you tap the sawm banner at the bottom.")
        WidgetScreenshot("onboarding/sawm-months.jpg")

        Spacer(Modifier.height(16.dp))

        // ── Year Look ─────────────────────────────────────────────────────
        OBWidgetLabel("Year Look")
        OBBodyText("Three ways to visualise your year: 7 sparkline cards across 4 panels (Scorecard · Rhythm · Tempo · Timeline), a 12x7 Heatmap that fades to steel-grey when 2+ years exceed 70% absent days, and a Polar clock — a dark-to-gold radar ring that grows after several consecutive 100% Masjid days.")
        WidgetScreenshot("onboarding/year_look.jpg")

        Spacer(Modifier.height(16.dp))

        // ── Ramadan Insight ───────────────────────────────────────────────
        OBWidgetLabel("Ramadan Insight")
        OBBodyText("A Trends-tab panel that compares your November prayer consistency year-over-year — automatically if Ramadan fell in that month, or against the equivalent Hijri month if not. Includes a year-end forecast card.")
        WidgetScreenshot("onboarding/ramadan_insight.jpg")
    }
}

// ── Card: Planner & Sawm ──────────────────────────────────────────────────────

@Composable
private fun PlannerIntroCard(onNext: () -> Unit) {
    // Step dot 3 of five, following the same scroll-plus-fixed-button layout as the previous
    // cards.
    OnboardingCard(
        emoji = "📅", title = "Planner & Sawm",
        stepIndex = 3, scrollable = true,
        bottomContent = { OBButton("Next →", onNext) },
    ) {
        // ── Prayer streak & history ────────────────────────────────────────
        OBWidgetLabel("Prayer Streak & Annual Loss Prevention")
        OBBodyText("The Planner records every prayer you mark done. A streak counter tracks how many prayers you have logged in a row, and a full history view lets you review any past date by tapping a row and using the prefilled time field to enter prayers logged in the past.")
        // Each screenshot is decoded once per asset path and then reused from remember while the
        // card stays composed.
        WidgetScreenshot("onboarding/prayer_streak.jpg")

        Spacer(Modifier.height(16.dp))

        // ── Extra Prayers feed-back ────────────────────────────────────────
        OBWidgetLabel("Extra Prayers (Nawafil) Feed-Back Indicator")
        OBBodyText("Extra prayers logged here feed directly into your Predict countdown on the prayer screen. Each prayertaken off your debt months sooner.")
        WidgetScreenshot("onboarding/extra_prayers.jpg")

        Spacer(Modifier.height(16.dp))

        // ── Sawm / Fasting ────────────────────────────────────────────────
        OBWidgetLabel("Sawm (Fasting) Tracker")
        OBBodyText("The Fasting section counts: Missed Ramadan fasts, fidya obligations, compensatory (nadhr/kafara) fasts, voluntary fasts, and daily Nafl Sawm days.")
        WidgetScreenshot("onboarding/fasting.jpg")
    }
}

// ── Card: Quran & Hadith + Support ───────────────────────────────────────────

@Composable
private fun QuranSupportCard(onComplete: () -> Unit, onSupport: () -> Unit) {
    // Step dot 4, the last of five, so this card ends the tour; its bottomContent replaces the
    // single OBButton with two stacked buttons.
    OnboardingCard(
        emoji = "📖", title = "Quran & Hadith",
        stepIndex = 4, scrollable = true,
        bottomContent = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.fillMaxWidth()) {
                // The amber filled button runs onSupport, which in OnboardingOverlay advances the
                // step and then calls onSupportClick.
                Button(
                    onClick = onSupport,
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = OBAmber),
                ) { Icon(Icons.Default.Favorite, null, Modifier.size(16.dp)); Spacer(Modifier.width(8.dp)); Text("Support the Team", fontSize = 15.sp, fontWeight = FontWeight.Bold) }
                // The outlined button only calls onComplete, which is onAdvance, so it finishes
                // the tour without the support action.
                OutlinedButton(
                    onClick = onComplete,
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(14.dp),
                    border = BorderStroke(1.dp, OBDeepTeal.copy(alpha = 0.4f)),
                ) { Text("I'll explore on my own", fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            }
        },
    ) {
        // ── Quran Pick & Read ─────────────────────────────────────────────
        OBWidgetLabel("Quran Pick & Read")
        // Text blocks are separate composables, so adding or removing a section only means adding
        // or removing its label, body and screenshot calls.
        OBBodyText("40 hand-picked passages from the Arabic Quran (highlighted in context, so words stay in their surrounding sentence) and all 6 authentic Sahih Bukhari volumes are available offline after first load. \"Read full chapter\" gives you Arabic text (if you want to get cozy with the Arabic) alongside our own highlighted English translation of each verse - select any English word to read its translation in dropdown too. You may also want to install free Arabic fonts to truly appreciate the beauty of Arabic text.")
        WidgetScreenshot("onboarding/quran.jpg")

        Spacer(Modifier.height(16.dp))

        // ── Support ───────────────────────────────────────────────────────
        OBWidgetLabel("Support the Team")
        // Two consecutive OBBodyText calls with no spacer between them render as adjacent
        // paragraphs.
        OBBodyText("If you find this app useful, please keep us motivated with an inshaAllah praise for each prayer we can help you catch up by unlocking Predictive Insights. Our team has managed to build ad-free, profit-free, directory-list-free and index-worldwide-free faith-support apps since 2014.")
        OBBodyText("By the way, we've never had any investment at all, and so depend completely on your help to login data to train the AI engines powering all our Predictions.")
    }
}

// ── Reusable card shell ───────────────────────────────────────────────────────

@Composable
private fun OnboardingCard(
    stepIndex: Int,
    emoji: String,
    title: String,
    scrollable: Boolean = false,
    bottomContent: (@Composable ColumnScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Only the top corners are rounded, so the card reads as a sheet rising from the bottom edge
    // where contentModifier places it.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 16.dp,
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp)) {
            Spacer(Modifier.height(12.dp))
            // A 40×4dp grey bar drawn like a drag handle; it is purely visual and has no drag
            // behaviour attached.
            Box(modifier = Modifier.width(40.dp).height(4.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f))
                .align(Alignment.CenterHorizontally))
            Spacer(Modifier.height(16.dp))
            // Dots come before the emoji and title, so every card shows its place in the tour at
            // the top.
            StepDots(activeIndex = stepIndex)
            Text(emoji, fontSize = 36.sp)
            Spacer(Modifier.height(8.dp))
            Text(title, fontSize = 20.sp, fontWeight = FontWeight.Bold, color = OBDeepTeal)
            Spacer(Modifier.height(12.dp))
            // When scrollable, content sits in its own column capped at 360dp with its own scroll
            // state, so taller content scrolls and shorter content keeps its natural height;
            // otherwise content is placed directly in the outer column and grows without limit.
            if (scrollable) {
                Column(modifier = Modifier.fillMaxWidth().heightIn(max = 360.dp).verticalScroll(rememberScrollState())) {
                    content()
                }
            } else {
                content()
            }
            // With no bottomContent the 12dp spacer is skipped too, so the card ends directly in
            // the 32dp bottom spacer.
            if (bottomContent != null) { Spacer(Modifier.height(12.dp)); bottomContent() }
            Spacer(Modifier.height(32.dp))
        }
    }
}

// ── Small helpers ─────────────────────────────────────────────────────────────

@Composable
private fun StepDots(activeIndex: Int, total: Int = 5) {
    // Draws total dots spaced 6dp apart; an activeIndex outside 0 until total highlights none of
    // them.
    Row(
        modifier = Modifier.padding(bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The active dot is 8dp at full teal and the others are 6dp at 22% alpha, so the current
        // step stands out by both size and strength.
        repeat(total) { i ->
            Box(
                modifier = Modifier
                    .size(if (i == activeIndex) 8.dp else 6.dp)
                    .clip(CircleShape)
                    .background(if (i == activeIndex) OBDeepTeal else OBDeepTeal.copy(alpha = 0.22f)),
            )
        }
    }
}

/**
 * Body text at 75% alpha of onSurface with a 20sp line height, so it follows the theme's light or
 * dark surface colour.
 */
@Composable
internal fun OBBodyText(text: String) {
    Text(text, fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.75f), lineHeight = 20.sp)
}

/**
 * Top alignment plus a 1dp top nudge keeps the emoji level with the first line when the text wraps
 * onto several lines.
 */
@Composable
internal fun OBHighlightRow(emoji: String, text: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(emoji, fontSize = 16.sp, modifier = Modifier.padding(end = 10.dp, top = 1.dp))
        Text(text, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.78f),
            modifier = Modifier.weight(1f), lineHeight = 19.sp)
    }
}

/**
 * Full-width 50dp teal button used as the single advance action on the cards and the home tooltip.
 */
@Composable
internal fun OBButton(label: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(50.dp),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(containerColor = OBDeepTeal),
    ) { Text(label, fontSize = 15.sp, fontWeight = FontWeight.Bold) }
}

/**
 * Draws a 4×14dp teal accent bar, the label, then an amber "Exclusive" pill; the pill is fixed, so
 * every label that uses this shows it.
 */
@Composable
internal fun OBWidgetLabel(label: String) {
    Row(
        modifier = Modifier.padding(bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(width = 4.dp, height = 14.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(OBDeepTeal)
        )
        Spacer(Modifier.width(7.dp))
        Text(
            label,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            color = OBDeepTeal,
        )
        Spacer(Modifier.width(6.dp))
        Surface(shape = RoundedCornerShape(20.dp), color = OBAmber.copy(alpha = 0.15f)) {
            Row(modifier = Modifier.padding(horizontal = 7.dp, vertical = 2.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(3.dp)) {
                Icon(Icons.Default.Star, null, tint = OBAmber, modifier = Modifier.size(9.dp))
                Text("Exclusive", fontSize = 8.sp, fontWeight = FontWeight.Bold, color = OBAmber)
            }
        }
    }
}

// ── Widget screenshot loader ──────────────────────────────────────────────────

@Composable
internal fun WidgetScreenshot(assetPath: String) {
    // Decoding uses the Android asset manager from the current context.
    val context = LocalContext.current
    // Keyed on assetPath, so the bitmap is decoded once per path and redone only if a different
    // path is passed.
    val bitmap = remember(assetPath) {
        // Any exception, such as a missing asset or an I/O error, becomes null through getOrNull
        // instead of crashing the composition.
        runCatching {
            // The first pass only reads the image size: with inJustDecodeBounds set, decodeStream
            // fills outWidth and outHeight without allocating pixels.
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            context.assets.open(assetPath).use { BitmapFactory.decodeStream(it, null, opts) }
            // Downsample wide images towards ~800px width
            opts.inSampleSize = maxOf(1, opts.outWidth / 800)
            opts.inJustDecodeBounds = false
            // The asset is opened a second time because the first stream was consumed by the
            // bounds pass; this pass returns the actual bitmap, or null if decoding fails.
            context.assets.open(assetPath).use { BitmapFactory.decodeStream(it, null, opts) }
        }.getOrNull()
    }
    // A null bitmap draws nothing, with no placeholder and no space reserved.
    if (bitmap != null) {
        // FillWidth scales the image to the card width while keeping its aspect ratio, so height
        // follows from the source proportions; the 12dp clip rounds its corners.
        Image(
            bitmap         = bitmap.asImageBitmap(),
            contentDescription = null,
            modifier       = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)),
            contentScale   = ContentScale.FillWidth,
        )
    }
}
