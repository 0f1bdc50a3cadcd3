package app.rendatec

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable

/** Every field is nullable, so null values still decode. */
@Serializable
private data class FeedbackRow(
    val stars: Int?,
    val missing: String?,
    val email: String?
)

/** Backend table that receives the feedback rows. */
private const val FEEDBACK_TABLE = "feedback"

/** Stars, "what's missing" and an optional email, stored as a FeedbackRow in the backend. */
@Composable
fun FeedbackSheet(onDismiss: () -> Unit) {
    val colors = LocalAppColors.current
    val scope = rememberCoroutineScope()
    var stars by remember { mutableIntStateOf(0) }
    var missing by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    var result by remember { mutableStateOf<String?>(null) }
    val thanks = stringResource(R.string.feedback_thanks)
    val error = stringResource(R.string.feedback_error)

    BackHandler { onDismiss() }
    Column(Modifier.fillMaxSize().background(colors.pageBg).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onDismiss) { Icon(Icons.Default.ArrowBack, contentDescription = stringResource(R.string.settings_back), tint = BrandDeepTeal) }
            Text(stringResource(R.string.feedback_title), color = BrandDeepTeal, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        Text(stringResource(R.string.feedback_stars_label), color = colors.bodyText, fontSize = 14.sp)
        Row {
            (1..5).forEach { n ->
                IconButton(onClick = { stars = n }) {
                    Icon(if (n <= stars) Icons.Default.Star else Icons.Default.StarBorder, contentDescription = "$n", tint = BrandBrightAqua)
                }
            }
        }
        OutlinedTextField(missing, { missing = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.feedback_missing_hint)) }, minLines = 3)
        OutlinedTextField(email, { email = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.feedback_email_hint)) }, singleLine = true)
        Button(
            onClick = {
                sending = true
                scope.launch {
                    result = try {
                        RendaTecApp.supabaseClient.from(FEEDBACK_TABLE).insert(
                            FeedbackRow(stars.takeIf { it > 0 }, missing.trim().ifEmpty { null }, email.trim().ifEmpty { null })
                        )
                        thanks
                    } catch (e: Exception) {
                        error
                    }
                    sending = false
                }
            },
            enabled = !sending && (stars > 0 || missing.isNotBlank()),
            colors = ButtonDefaults.buttonColors(containerColor = BrandDeepTeal),
            modifier = Modifier.fillMaxWidth()
        ) { Text(stringResource(R.string.feedback_send)) }
        result?.let { Text(it, color = colors.bodyText, fontSize = 14.sp) }
    }
}
