/*
 * Shows a modal sheet with a title and a lazy list of the supported languages, reading the current
 * tag once per composition. The current language gets a check mark and bold weight. Tapping a row
 * closes the sheet first and then passes the Activity and the chosen tag to LanguageLocaleManager.
 */
package app.rendatec

import android.app.Activity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Lists LanguageLocaleManager.supportedLanguages; a pick stores it and recreates the activity. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LanguagePickerSheet(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Rows are matched to this value by tag, never by name.
    val currentTag = LanguageLocaleManager.getCurrentLanguageTag()
    ModalBottomSheet(onDismissRequest = onDismiss, dragHandle = LanguagePickerSheetSingletons.dragHandle) {
        Text(stringResource(R.string.settings_language_title), color = BrandDeepTeal, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp))
        LazyColumn {
            items(LanguageLocaleManager.supportedLanguages) { language ->
                Column(Modifier.fillMaxWidth().clickable {
                    onDismiss()
                    (context as? Activity)?.let { LanguageLocaleManager.setLanguage(it, language.tag) }
                }.padding(horizontal = 20.dp, vertical = 10.dp)) {
                    // The check mark is appended to the native name after two spaces, and bold
                    // weight marks the same row.
                    Text(language.nativeName + if (language.tag == currentTag) "  ✓" else "", fontSize = 16.sp,
                        fontWeight = if (language.tag == currentTag) FontWeight.Bold else FontWeight.Normal)
                    // The English name is a second line only when it differs from the native name,
                    // so a language whose names match shows one line.
                    if (language.englishName != language.nativeName) Text(language.englishName, fontSize = 12.sp, color = LocalAppColors.current.subtleText)
                }
            }
        }
    }
}
