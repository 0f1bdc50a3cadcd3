/*
 * Shows the Sahih Muslim collection as a book list that switches to a single book's detail view
 * when a book is picked. Books and the hadith map load once through HadithCache into remembered
 * state. selectedBook alone decides which screen renders, and setting it back to null returns to
 * the list.
 */
package app.rendatec

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext

@Composable
fun HadithMuslimScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    var books by remember { mutableStateOf<List<HadithBook>>(emptyList()) }
    var hadithMap by remember { mutableStateOf<Map<Int, HadithItem>>(emptyMap()) }
    var isLoading by remember { mutableStateOf(true) }
    var selectedBook by remember { mutableStateOf<HadithBook?>(null) }

    LaunchedEffect(Unit) { FirebaseAnalyticsHelper.logScreenView("Hadith Muslim") }

    // Runs once on entry; isLoading stays true until both results are assigned, so the list can
    // show a loading state meanwhile.
    LaunchedEffect(Unit) {
        val (loadedBooks, loadedMap) = HadithCache.load(
            context,
            "hadith/eng-muslim.min.json",
            "hadith/ara-muslim.min.json",
            "muslim"
        )
        books = loadedBooks
        hadithMap = loadedMap
        isLoading = false
    }

    // Copied into a local val so the null check smart-casts, which a delegated state property does
    // not allow.
    val book = selectedBook
    if (book != null) {
        HadithBookDetailScreen(
            book,
            hadithMap,
            "Sahih Muslim",
            { selectedBook = null }
        )
    } else {
        HadithBookListScreen(
            "Sahih Muslim",
            "Imam Muslim ibn al-Hajjaj (815–875 CE) · Trans. Abdul Hamid Siddiqui",
            books,
            isLoading,
            { selectedBook = it },
            onBack
        )
    }
}
