/*
 * Shows a hadith collection as a two-level browser: a list of books, then the hadiths of one
 * chosen book. HadithBukhariScreen owns all state: it loads the book list and a map of hadiths
 * keyed by number once, through HadithCache.load, then clears a loading flag and tracks which book
 * is selected. A non-null selection replaces the list screen with the detail screen, and the
 * detail's back action clears the selection again. The list screen chooses between a spinner, an
 * empty notice and a lazy list of book rows. The detail screen cuts its hadiths out of the shared
 * map by number range and keeps one pending share payload that drives a bottom sheet.
 */
package app.rendatec

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material.icons.filled.ArrowForwardIos
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.rendatec.ui.theme.ThemeLine

// ── Book Card (list item) ────────────────────────────────────────────────────
@Composable
internal fun HadithBookCard(book: HadithBook, onClick: () -> Unit) {
    // One tappable row per book: a numbered badge, the name and hadith count, and a chevron. In
    // the dark theme the container takes the theme's card colour; the light theme uses a fixed
    // cream colour. The whole card, not just the chevron, calls onClick.
    val appColors = LocalAppColors.current
    Card(
        modifier  = Modifier.fillMaxWidth().padding(vertical = 3.dp).clickable { onClick() },
        shape     = RoundedCornerShape(12.dp),
        colors    = CardDefaults.cardColors(containerColor = if (appColors.isDark) appColors.cardBg else Color(0xFFFFFBF0)),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Row(
            modifier          = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Fixed 40dp square badge, so book numbers of one to several digits all sit in boxes
            // of the same size.
            Box(
                modifier         = Modifier.size(40.dp).background(QuranAquaRowBg, RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    book.number.toString(),
                    color      = BrandDeepTeal,
                    fontSize   = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Spacer(Modifier.width(12.dp))
            // Weight 1f lets the text column take all the width left over, which keeps the chevron
            // pinned to the right edge however long the book name is.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    book.name,
                    color      = appColors.bodyText,
                    fontSize   = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    "${book.hadithCount} hadiths",
                    color    = appColors.subtleText,
                    fontSize = 11.sp,
                )
            }
            // The chevron is purely visual; with a null contentDescription, accessibility services
            // skip it.
            Icon(
                Icons.Default.ArrowForwardIos,
                contentDescription = null,
                modifier           = Modifier.size(14.dp),
                tint               = BrandDeepTeal.copy(alpha = 0.4f),
            )
        }
    }
}

// ── Book Detail (hadith list) ────────────────────────────────────────────────
@Composable
fun HadithBookDetailScreen(
    book: HadithBook,
    hadithMap: Map<Int, HadithItem>,
    sourceName: String,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // Walks every number from hadithFirst to hadithLast inclusive and keeps only those found in
    // the map, so gaps are dropped without error. For example, range 10..14 with 12 missing gives
    // four items. The result is cached per book and is rebuilt only when a different book is
    // passed in.
    val hadiths = remember(book) {
        (book.hadithFirst..book.hadithLast).mapNotNull { hadithMap[it] }
    }
    val appColors = LocalAppColors.current

    // Dark theme uses a two-stop gradient from the page colour to a dark green; light theme uses
    // three light stops. HadithBookListScreen builds the same brush.
    val bg = if (appColors.isDark)
        Brush.verticalGradient(listOf(appColors.pageBg, Color(0xFF0F2820)))
    else
        Brush.verticalGradient(listOf(Color.White, Color(0xFFF4F7F6), Color(0xFFE8F6F3)))
    // Null means no sheet is shown. Item content sets it when the user taps share, and dismissing
    // the sheet resets it to null.
    val shareData      = remember { mutableStateOf<ShareData?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(bg)
            .navigationBarsPadding()
            .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 8.dp)
    ) {
        Row(
            modifier          = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack, modifier = Modifier.size(36.dp)) {
                Icon(Icons.Filled.ArrowBackIosNew, "Back", tint = BrandDeepTeal,
                    modifier = Modifier.size(20.dp))
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    book.name,
                    color      = BrandDeepTeal,
                    fontSize   = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The count is the number of hadiths actually found in the map. It can be smaller
                // than the width of the book's number range.
                Text(
                    "Book ${book.number}  ·  ${hadiths.size} hadiths",
                    color    = appColors.subtleText,
                    fontSize = 11.sp,
                )
            }
        }
        // Each lazy row is built by index from the hadiths list. The key lambda casts the element
        // to HadithItem and uses its number, so rows keep their identity by hadith number, not by
        // position.
        LazyColumn(
            state               = rememberLazyListState(),
            modifier            = Modifier.fillMaxSize(),
            contentPadding      = PaddingValues(vertical = 4.dp),
        ) {
            // Each tap replaces any pending share data with this hadith.
            items(
                count       = hadiths.size,
                key         = HadithBookDetailItemKey({ _, h -> (h as HadithItem).number }, hadiths),
                contentType = HadithBookDetailItemContentType(hadiths),
            ) { index -> HadithBookDetailItemContent(hadiths, context, sourceName, book, shareData)(this, index) }
        }
    }

    // Drawn after the Column, so the sheet composes on top of the list. It exists only while share
    // data is pending, and its dismiss callback clears the state, which removes it.
    shareData.value?.let { data ->
        ShareBottomSheet(data) { shareData.value = null }
    }
}

// ── Book List ────────────────────────────────────────────────────────────────
@Composable
fun HadithBookListScreen(
    title: String,
    attribution: String,
    books: List<HadithBook>,
    isLoading: Boolean,
    onBookClick: (HadithBook) -> Unit,
    onBack: () -> Unit,
) {
    // A stateless list view: the caller supplies the books, the loading flag and both callbacks.
    // Tapping a book only reports it through onBookClick.
    val appColors = LocalAppColors.current

    val bg = if (appColors.isDark)
        Brush.verticalGradient(listOf(appColors.pageBg, Color(0xFF0F2820)))
    else
        Brush.verticalGradient(listOf(Color.White, Color(0xFFF4F7F6), Color(0xFFE8F6F3)))

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(bg)
            .navigationBarsPadding()
            .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 8.dp)
    ) {
        Row(
            modifier          = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack, modifier = Modifier.size(36.dp)) {
                Icon(Icons.Filled.ArrowBackIosNew, "Back", tint = BrandDeepTeal,
                    modifier = Modifier.size(20.dp))
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    title,
                    color      = BrandDeepTeal,
                    fontSize   = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    attribution,
                    color      = appColors.subtleText,
                    fontSize   = 10.sp,
                    lineHeight = 14.sp,
                )
            }
        }

        when {
            // Loading is checked first. Books start out as an empty list, so otherwise the empty
            // notice would show before the load had finished.
            isLoading -> HadithLoading()
            // Reached only once loading is false, which means the load produced no books.
            books.isEmpty() -> HadithEmpty()
            else -> LazyColumn(
                modifier       = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(vertical = 4.dp),
            ) {
                // Row keys come from each book's number, read through a cast to HadithBook inside
                // the key lambda.
                items(
                    count       = books.size,
                    key         = HadithBookListItemKey({ _, b -> (b as HadithBook).number }, books),
                    contentType = HadithBookListItemContentType(books),
                ) { index -> HadithBookListItemContent(books, onBookClick)(this, index) }
            }
        }
    }
}

// ── Bukhari wrapper ──────────────────────────────────────────────────────────
@Composable
fun HadithBukhariScreen(onBack: () -> Unit) {
    // Four remembered states survive recomposition but, being plain remember, are not restored
    // after the activity is recreated.
    val context     = LocalContext.current
    val books       = remember { mutableStateOf<List<HadithBook>>(emptyList()) }
    val hadithMap   = remember { mutableStateOf<Map<Int, HadithItem>>(emptyMap()) }
    val loading     = remember { mutableStateOf(true) }
    // Null shows the book list; a book shows its detail screen.
    val selected    = remember { mutableStateOf<HadithBook?>(null) }

    // The Unit key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { FirebaseAnalyticsHelper.logScreenView("Hadith Bukhari") }

    // Loads the English and Arabic asset files under the "bukhari" key and splits the returned
    // pair into books and the hadith map. Both values are assigned before loading is cleared, so
    // the list never shows as loaded with an empty map. If load throws, the lines below never run
    // and loading stays true.
    LaunchedEffect(Unit) {
        val (b, m) = HadithCache.load(
            context,
            "hadith/eng-bukhari.min.json",
            "hadith/ara-bukhari.min.json",
            "bukhari",
        )
        books.value = b
        hadithMap.value = m
        loading.value = false
    }

    // Reading the state into a local val lets the null check smart-cast it to a non-null book.
    val openBook = selected.value
    // While a book is open, the list screen leaves composition; the detail's back button only
    // clears the selection, while back on the list screen calls the outer onBack.
    if (openBook != null) {
        HadithBookDetailScreen(
            book      = openBook,
            hadithMap = hadithMap.value,
            sourceName = "Sahih al-Bukhari",
            onBack    = { selected.value = null },
        )
    } else {
        // Selecting a book just stores it in state. The hadith map is already in memory, so
        // opening a book does no extra loading.
        HadithBookListScreen(
            title       = "Sahih al-Bukhari",
            attribution = "Imam al-Bukhari (810–870 CE) · Trans. Muhammad Muhsin Khan",
            books       = books.value,
            isLoading   = loading.value,
            onBookClick = { book -> selected.value = book },
            onBack      = onBack,
        )
    }
}

/**
 * Full-size centred spinner with a caption, shown while the list screen's isLoading is true.
 */
@Composable
private fun HadithLoading() {
    val appColors = LocalAppColors.current
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator(color = BrandDeepTeal)
            Spacer(Modifier.height(12.dp))
            Text("Loading…", color = appColors.subtleText, fontSize = 13.sp)
        }
    }
}

/**
 * Shown when loading has ended but the book list is empty. It gives no retry; the caption points
 * to the log instead.
 */
@Composable
private fun HadithEmpty() {
    val appColors = LocalAppColors.current
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            modifier             = Modifier.padding(32.dp),
            horizontalAlignment  = Alignment.CenterHorizontally,
        ) {
            Text("⚠️", fontSize = 36.sp)
            Spacer(Modifier.height(12.dp))
            Text(
                "Could not load books",
                color      = BrandDeepTeal,
                fontSize   = 16.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "Check Logcat tag \"RendaTec\".",
                color      = appColors.subtleText,
                fontSize   = 12.sp,
                textAlign  = TextAlign.Center,
            )
        }
    }
}

// ── Hadith Item Card ─────────────────────────────────────────────────────────
@Composable
fun HadithItemCard(hadith: HadithItem, onShare: () -> Unit = {}) {
    // A hadith card that is not clickable itself; the only action is the share button at the
    // bottom. onShare defaults to a no-op, so callers that leave it out get a button that does
    // nothing.
    val appColors = LocalAppColors.current
    Card(
        modifier  = Modifier.fillMaxWidth().padding(vertical = 3.dp),
        shape     = RoundedCornerShape(12.dp),
        colors    = CardDefaults.cardColors(containerColor = if (appColors.isDark) appColors.cardBg else Color(0xFFFFFBF0)),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(modifier = Modifier.padding(14.dp)) {

            // ── Hadith number badge ───────────────────────────────────────────
            Surface(
                shape = RoundedCornerShape(6.dp),
                color = QuranAquaRowBg,
            ) {
                Text(
                    text       = "# ${hadith.number}",
                    modifier   = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                    color      = BrandDeepTeal,
                    fontSize   = 10.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }

            // ── Arabic ────────────────────────────────────────────────────────
            if (hadith.arabicText.isNotBlank()) {
                // The Arabic block and its divider appear only when arabicText has non-blank
                // content, so English-only hadiths start their text straight after the badge.
                Spacer(Modifier.height(10.dp))
                // Right-aligned across the full width in the Amiri font, with a line height of
                // nearly twice the font size.
                Text(
                    text       = hadith.arabicText,
                    modifier   = Modifier.fillMaxWidth(),
                    color      = appColors.bodyText,
                    fontSize   = 18.sp,
                    fontFamily = AmiriQuranFont,
                    textAlign  = TextAlign.Right,
                    lineHeight = 34.sp,
                )
                Spacer(Modifier.height(12.dp))
                HorizontalDivider(color = ThemeLine)
            }

            // ── English ───────────────────────────────────────────────────────
            Spacer(Modifier.height(10.dp))
            // English text is always shown, even when it is blank, because it has no guard like
            // the Arabic block's.
            Text(
                text       = hadith.englishText,
                color      = appColors.subtleText,
                fontSize   = 13.sp,
                lineHeight = 20.sp,
            )
            Spacer(Modifier.height(6.dp))
            // Arrangement.End pushes the single share button to the right edge of the card.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                ShareButton("Like this Hadith? Share it!", onShare)
            }
        }
    }
}
