package app.rendatec

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

@Composable
fun AddRestaurantSheet(onDismiss: () -> Unit) {
    var name by remember { mutableStateOf("") }
    var address by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var country by remember { mutableStateOf("") }
    var cuisine by remember { mutableStateOf("") }
    var notes by remember { mutableStateOf("") }
    /** null = no selection, true = Yes, false = No — user must explicitly select */
    var hasValidCertification by remember { mutableStateOf<Boolean?>(null) }
    var certifyingBody by remember { mutableStateOf("") }
    var certificateNumber by remember { mutableStateOf("") }
    var hasWebsite by remember { mutableStateOf(false) }
    var submitting by remember { mutableStateOf(false) }
    var showSuccess by remember { mutableStateOf(false) }
    // Keys match the field keys checked below, e.g. "certBody" and "certRef" for the certificate
    // fields.
    var errors by remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    var submitError by remember { mutableStateOf("") }

    val scope = rememberCoroutineScope()
    // This is remembered so recomposition reuses one repository instance.
    val repository = remember { RestaurantRepository() }
    val listState = rememberScrollState()

    // The shared scroll state lets the certificate dropdown scroll the sheet to its end.
    AppBottomSheet(
        onDismissRequest = onDismiss,
        showSuccess = showSuccess,
        successTitle = "Submitted Successfully",
        successMessage = "Thank you for sharing a halal restaurant!",
        scrollState = listState,
    ) {
        // ── Restaurant Name ─────────────────────────────────────────────────
        AppLabel("Restaurant Name", required = true)
        AppTextField(
            value = name,
            onValueChange = { name = it.take(120) },
            placeholder = "e.g. Afghan Kebab House",
            isError = errors.containsKey("name"),
            errorMessage = errors["name"],
        )

        Spacer(Modifier.height(AppSpacing.Medium))

        // ── Address ─────────────────────────────────────────────────────────
        AppLabel("Address", required = true)
        AppTextField(
            value = address,
            onValueChange = { address = it.take(260) },
            placeholder = "Full address",
            isError = errors.containsKey("address"),
            errorMessage = errors["address"],
        )

        Spacer(Modifier.height(AppSpacing.Medium))

        // ── Phone ───────────────────────────────────────────────────────────
        AppLabel("Phone Number", required = true)
        AppTextField(
            value = phone,
            onValueChange = { phone = it.take(18) },
            placeholder = "+1 123 456 7890",
            isError = errors.containsKey("phone"),
            errorMessage = errors["phone"],
        )

        Spacer(Modifier.height(AppSpacing.Medium))

        // ── Country ─────────────────────────────────────────────────────────
        AppLabel("Country", required = true)
        SearchableDropdown(
            value = country,
            onValueChange = {
                country = it
                errors = errors - "country"
            },
            items = commonlyUsedCountries + countries,
            placeholder = "Select country",
            isError = errors.containsKey("country"),
            errorMessage = errors["country"],
            dropdownHeight = 300.dp,
        )

        Spacer(Modifier.height(AppSpacing.Medium))

        // ── Cuisine ──────────────────────────────────────────────────────────
        AppLabel("Cuisine Type", required = true)
        AppDropdown(
            value = cuisine,
            onValueChange = { cuisine = it },
            items = cuisineOriginOptions,
            placeholder = "Select cuisine",
            isError = errors.containsKey("cuisine"),
            errorMessage = errors["cuisine"],
        )

        Spacer(Modifier.height(AppSpacing.Medium))

        // ── Notes ─────────────────────────────────────────────────────────
        AppLabel("Additional Notes")
        OutlinedTextField(
            value = notes,
            onValueChange = { if (it.length <= 200) notes = it },
            placeholder = {
                Text(
                    text = "Any extra details",
                    color = AppColors.TextMuted,
                    fontSize = 14.sp,
                )
            },
            minLines = 3,
            maxLines = 5,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(6.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = AppColors.Border,
                unfocusedBorderColor = AppColors.Border,
                focusedTextColor = AppColors.TextPrimary,
                unfocusedTextColor = AppColors.TextPrimary,
                cursorColor = AppColors.TealPrimary,
                focusedContainerColor = AppColors.White,
                unfocusedContainerColor = AppColors.White,
            ),
            supportingText = {
                Text(
                    text = "${notes.length}/200",
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.End,
                    color = AppColors.TextMuted,
                    fontSize = 11.sp,
                )
            },
        )

        Spacer(Modifier.height(AppSpacing.Medium))

        // ── Valid Certificate? ──────────────────────────────────────────────
        AppLabel("Valid Certificate?")
        AppDropdown(
            value = when (hasValidCertification) { null -> ""; true -> "Yes"; false -> "No" },
            onValueChange = {
                errors = errors - "cert"
                val wasValid = hasValidCertification == true
                hasValidCertification = when (it) { "Yes" -> true; "No" -> false; else -> null }
                if (!wasValid && hasValidCertification == true) {
                    // The certificate fields are only added on the next recomposition, so the
                    // short delay lets them lay out before maxValue is read; otherwise the scroll
                    // would stop above the new fields.
                    scope.launch {
                        kotlinx.coroutines.delay(100)
                        listState.animateScrollTo(listState.maxValue)
                    }
                }
            },
            items = listOf("Yes", "No"),
            placeholder = "Select",
            isError = errors.containsKey("cert"),
            errorMessage = errors["cert"],
        )

        // These fields are shown, and checked on submit, only while the answer is "Yes".
        if (hasValidCertification == true) {
            Spacer(Modifier.height(AppSpacing.Medium))
            AppLabel("Certifying Body", required = true)
            AppTextField(
                value = certifyingBody,
                onValueChange = { certifyingBody = it.take(120) },
                placeholder = "e.g. HMA, ISA, IFANCA",
                isError = errors.containsKey("certBody"),
                errorMessage = errors["certBody"],
            )
            Spacer(Modifier.height(AppSpacing.Medium))
            AppLabel("Certificate Number", required = true)
            AppTextField(
                value = certificateNumber,
                onValueChange = { certificateNumber = it.take(80) },
                placeholder = "Certificate Number",
                isError = errors.containsKey("certRef"),
                errorMessage = errors["certRef"],
            )
        }

        Spacer(Modifier.height(AppSpacing.ExtraLarge))

        // ── Submit ──────────────────────────────────────────────────────────
        Button(
            onClick = {
                val e = mutableMapOf<String, String>()
                if (name.isBlank()) e["name"] = "Required"
                if (address.isBlank()) e["address"] = "Required"
                if (phone.isBlank()) e["phone"] = "Required"
                if (country.isBlank()) e["country"] = "Required"
                if (cuisine.isBlank()) e["cuisine"] = "Required"
                if (hasValidCertification == null) e["cert"] = "Please select Yes or No"
                if (hasValidCertification == true) {
                    if (certifyingBody.isBlank()) e["certBody"] = "Required"
                    if (certificateNumber.isBlank()) e["certRef"] = "Required"
                }
                errors = e
                if (e.isNotEmpty()) return@Button
                scope.launch {
                    // This disables the button through enabled = !submitting and swaps its label
                    // for a spinner until the request ends.
                    submitting = true
                    // A failure message from an earlier attempt is cleared before retrying.
                    submitError = ""
                    try {
                        repository.submitRestaurant(
                            mapOf(
                                "restaurant_name" to name.trim(),
                                "address" to address.trim(),
                                "phone_number" to phone.trim(),
                                "country" to country.trim(),
                                "cuisine" to cuisine.lowercase().replace(" ", "-"),
                                "note" to notes.trim().ifBlank { null },
                                "valid_certificate" to hasValidCertification!!,
                                "certifying_body" to certifyingBody.trim().ifBlank { null },
                                "certificate_number" to certificateNumber.trim().ifBlank { null },
                                "view_status" to "Pending",
                            )
                        )
                        // This is reached only when submitRestaurant returns without throwing; it
                        // switches the sheet to its success view.
                        showSuccess = true
                    } catch (_: Exception) {
                        // Every exception gets the same generic message; the form keeps its values
                        // so the user can retry.
                        submitError = "Submission failed. Please try again."
                    } finally {
                        // This runs on success and on failure, so the button is always re-enabled.
                        submitting = false
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            enabled = !submitting,
            shape = RoundedCornerShape(AppSpacing.ButtonRadius),
            colors = ButtonDefaults.buttonColors(
                containerColor = AppColors.TealPrimary,
                disabledContainerColor = AppColors.TealPrimary.copy(alpha = 0.6f),
            ),
        ) {
            if (submitting) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
            } else {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text("➤", color = Color.White, fontSize = 14.sp)
                    Text(
                        "Submit Restaurant",
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
        // The failure message sits below the button and stays until the next submit attempt.
        if (submitError.isNotEmpty()) {
            Spacer(Modifier.height(4.dp))
            Text(submitError, color = AppColors.Error, fontSize = 12.sp)
        }
    }
}
