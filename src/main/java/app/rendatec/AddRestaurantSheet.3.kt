package app.rendatec

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Menu items appear in this order, and the stored value is the whole label, country suffix
 * included.
 */
private val CERT_BODIES = listOf(
    "JAKIM (Malaysia)",
    "MUIS (Singapore)",
    "MUI (Indonesia)",
    "CICOT (Thailand)",
    "HFA (United Kingdom)",
    "IFANCA (United States)",
    "KMF (Kazakhstan)",
    "JHF (Japan)",
    "Other"
)

// Field change handlers: each stores the new value and clears the field's validation error.
private fun updateName(name: MutableState<String>, fieldErrors: MutableState<Map<String, String>>, value: String) {
    name.value = value
    // Removing an absent key yields an equal map, but the state is still assigned a new map.
    fieldErrors.value = fieldErrors.value - "name"
}

private fun updateAddress(address: MutableState<String>, fieldErrors: MutableState<Map<String, String>>, value: String) {
    address.value = value
    fieldErrors.value = fieldErrors.value - "address"
}

private fun updatePhone(phone: MutableState<String>, fieldErrors: MutableState<Map<String, String>>, value: String) {
    phone.value = value
    fieldErrors.value = fieldErrors.value - "phone"
}

private fun updateCountry(country: MutableState<String>, fieldErrors: MutableState<Map<String, String>>, value: String) {
    country.value = value
    fieldErrors.value = fieldErrors.value - "country"
}

private fun updateCuisine(cuisine: MutableState<String>, fieldErrors: MutableState<Map<String, String>>, value: String) {
    cuisine.value = value
    fieldErrors.value = fieldErrors.value - "cuisine"
}

// Optional field next to the cuisine; it has no validation error to clear.
private fun updateOptionalField(field: MutableState<String>, value: String) {
    field.value = value
}

private fun selectCertified(certified: Boolean, certifiedState: MutableState<Boolean>, fieldErrors: MutableState<Map<String, String>>) {
    certifiedState.value = certified
    // Only the "cert" error is cleared here. Errors under "certRef" or "certBody" stay until their
    // own fields change.
    fieldErrors.value = fieldErrors.value - "cert"
}

private fun updateCertRef(certRef: MutableState<String>, fieldErrors: MutableState<Map<String, String>>, value: String) {
    certRef.value = value
    fieldErrors.value = fieldErrors.value - "certRef"
}

// Read-only dropdown for choosing the certification body.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ColumnScope.CertBodyMenu(
    certBody: String,
    certBodyExpanded: Boolean,
    fieldErrors: Map<String, String>,
    onCertBodyChange: (String) -> Unit,
    onExpandedChange: (Boolean) -> Unit,
    onErrorsChange: (Map<String, String>) -> Unit
) {
    ExposedDropdownMenuBox(
        expanded = certBodyExpanded,
        onExpandedChange = onExpandedChange
    ) {
        // The field is read-only and ignores typed changes, so its text changes only through the
        // menu. A blank certBody shows the prompt text instead of an empty box.
        OutlinedTextField(
            value = certBody.ifBlank { "Select a certification body..." },
            onValueChange = {},
            modifier = Modifier.menuAnchor().fillMaxWidth(),
            readOnly = true,
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(certBodyExpanded) },
            isError = fieldErrors["certBody"] != null,
            shape = RoundedCornerShape(8.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = Color.White,
                unfocusedContainerColor = Color.White,
                focusedBorderColor = BrandBrightAqua,
                unfocusedBorderColor = Color(0xFFDDDDDD)
            )
        )
        // Dismissing without a choice leaves certBody and its error unchanged.
        ExposedDropdownMenu(
            expanded = certBodyExpanded,
            onDismissRequest = { onExpandedChange(false) }
        ) {
            // Picking an item stores the full label, closes the menu and clears only the
            // "certBody" error. The map it removes from is the one passed in at this composition.
            CERT_BODIES.forEach { body ->
                DropdownMenuItem(
                    text = { Text(body) },
                    onClick = {
                        onCertBodyChange(body)
                        onExpandedChange(false)
                        onErrorsChange(fieldErrors - "certBody")
                    }
                )
            }
        }
    }
}
