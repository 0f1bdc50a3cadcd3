package app.rendatec

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.rendatec.ui.theme.themeBg
import app.rendatec.ui.theme.themeMuted

// ── Data ──────────────────────────────────────────────────────────────────────

private val CERT_BODIES = listOf(
    "JAKIM (Malaysia)", "MUIS (Singapore)", "MUI (Indonesia)",
    "CICOT (Thailand)", "HFA (United Kingdom)", "IFANCA (United States)",
    "KMF (Kazakhstan)", "JHF (Japan)", "Other"
)

/**
 * Labelled single-line form field with a required/optional marker and an optional error line.
 */
@Composable
private fun AddFormField(
    label: String,
    required: Boolean,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    error: String? = null,
    keyboardType: KeyboardType = KeyboardType.Text
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Top alignment keeps the 13sp label and the 12sp optional marker on a shared top edge.
        Row(verticalAlignment = Alignment.Top) {
            Text(label, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            // Exactly one marker always follows the label: a red asterisk when required, a muted
            // "(optional)" otherwise.
            if (required) Text(" *", color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
            else          Text(" (optional)", color = themeMuted, fontSize = 12.sp)
        }
        // The field is controlled: it shows only the value the caller passes back through
        // onValueChange. The keyboardType only picks which keyboard appears; it does not filter
        // typed or pasted text.
        OutlinedTextField(
            value         = value,
            onValueChange = onValueChange,
            placeholder   = { Text(placeholder, color = Color(0xFFAAAAAA), fontSize = 13.sp) },
            singleLine    = true,
            isError       = error != null,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            colors        = OutlinedTextFieldDefaults.colors(
                focusedContainerColor   = Color.White,
                unfocusedContainerColor = themeBg,
                focusedBorderColor      = brandBrightAqua,
                unfocusedBorderColor    = if (error != null) MaterialTheme.colorScheme.error else Color(0xFFDDDDDD),
            ),
            shape    = RoundedCornerShape(8.dp),
            modifier = Modifier.fillMaxWidth(),
        )
        // Any non-null error, even an empty string, adds this line and turns on the field's error
        // state, so callers should pass null to clear it.
        if (error != null) {
            Text(error, color = MaterialTheme.colorScheme.error, fontSize = 11.sp)
        }
    }
}
