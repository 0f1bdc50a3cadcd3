/*
 * Shows a bottom-sheet form for submitting a restaurant with its halal certification details, then
 * swaps the form for a confirmation view. AddFormField draws one labelled text field, and
 * AddRestaurantSheet owns all form state as remembered MutableState holders. Each setter writes
 * its value and drops that field's entry from the error map, so a message disappears as soon as
 * the user edits the field. The submit handler builds a fresh error map and stops if it is
 * non-empty. Otherwise it launches submitRestaurant with the state holders themselves, so that
 * call works on the same state the UI reads. The header row is declared after the scrolling body
 * inside one Box, so it draws on top of it.
 */
package app.rendatec

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import app.rendatec.ui.theme.ThemeBg
import app.rendatec.ui.theme.ThemeMuted
import app.rendatec.ui.theme.ThemeSoft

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
    // The 4dp spacing separates the label row, the field and, when present, the error line below
    // it.
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.Top) {
            Text(label, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            // Exactly one marker is shown: a red asterisk when required, or a muted "(optional)"
            // suffix otherwise.
            if (required) Text(" *", color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
            else          Text(" (optional)", color = ThemeMuted, fontSize = 12.sp)
        }
        // The error state follows only whether error is null, so a caller passing an empty string
        // still gets an error-styled field with a blank message line.
        OutlinedTextField(
            value         = value,
            onValueChange = onValueChange,
            placeholder   = { Text(placeholder, color = Color(0xFFAAAAAA), fontSize = 13.sp) },
            singleLine    = true,
            isError       = error != null,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            colors        = OutlinedTextFieldDefaults.colors(
                focusedContainerColor   = Color.White,
                unfocusedContainerColor = ThemeBg,
                focusedBorderColor      = BrandBrightAqua,
                unfocusedBorderColor    = if (error != null) MaterialTheme.colorScheme.error else Color(0xFFDDDDDD),
            ),
            shape    = RoundedCornerShape(8.dp),
            modifier = Modifier.fillMaxWidth(),
        )
        // The error line adds height to the field only while a message exists, which is why the
        // two-field rows in the sheet align their children to the top.
        if (error != null) {
            Text(error, color = MaterialTheme.colorScheme.error, fontSize = 11.sp)
        }
    }
}

/**
 * The opt-in is required because ExposedDropdownMenuBox and its menuAnchor modifier are
 * experimental Material3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddRestaurantSheet(onDismiss: () -> Unit) {
    // This scope is bound to the sheet's composition, so a submit coroutine launched from it is
    // cancelled if the sheet leaves composition.
    val scope      = rememberCoroutineScope()
    // The repository is created once per time the sheet enters composition and is reused across
    // recompositions.
    val repository = remember { RestaurantRepository() }

    // ── Form state ────────────────────────────────────────────────────────────
    val nameState = remember { mutableStateOf("") }
    // Each value keeps both its holder and a delegated var, because submitRestaurant takes the
    // holder objects while the UI code reads and writes through the delegates. Both refer to the
    // same state.
    var name            by nameState
    val addressState = remember { mutableStateOf("") }
    var address         by addressState
    val phoneState = remember { mutableStateOf("") }
    var phone           by phoneState
    val selCountryState = remember { mutableStateOf("") }
    var selCountry      by selCountryState
    val selCuisineState = remember { mutableStateOf("") }
    var selCuisine      by selCuisineState
    val emailState = remember { mutableStateOf("") }
    var email           by emailState
    // The value has three states: null means not answered yet and fails validation with the "cert"
    // key, true shows the certification card, and false shows the self-declared note.
    val isCertifiedState = remember { mutableStateOf<Boolean?>(null) }
    var isCertified     by isCertifiedState
    val certBodyState = remember { mutableStateOf("") }
    var certBody        by certBodyState
    val certRefState = remember { mutableStateOf("") }
    var certRef         by certRefState
    // Menu open/closed state is local UI state, so unlike the other fields it has no holder handed
    // to submitRestaurant.
    var certBodyExpanded by remember { mutableStateOf(false) }
    val isSubmittingState = remember { mutableStateOf(false) }
    // While true, the submit button is disabled and its label reads "Submitting…".
    var isSubmitting    by isSubmittingState
    val submittedState = remember { mutableStateOf(false) }
    // Once true, the whole scrolling body shows the success view instead of the form.
    var submitted       by submittedState

    // ── Validation errors / submit error ─────────────────────────────────────
    var errors      by remember { mutableStateOf(mapOf<String, String>()) }
    val submitErrorState = remember { mutableStateOf<String?>(null) }
    // This message is not tied to a field and appears just above the submit button.
    var submitError by submitErrorState

    // `errors - "name"` returns a new map without that key and leaves the map unchanged if the key
    // is absent. For example, after a submit that flagged both name and phone, typing in the name
    // field leaves only the phone error.
    fun setName(v: String)        { name = v;        errors = errors - "name" }
    fun setAddress(v: String)     { address = v;     errors = errors - "address" }
    fun setPhone(v: String)       { phone = v;       errors = errors - "phone" }
    fun setCountry(v: String)     { selCountry = v;  errors = errors - "country" }
    fun setCuisine(v: String)     { selCuisine = v;  errors = errors - "cuisine" }
    // Email is optional and validation never adds an email key, so this setter has no error entry
    // to clear.
    fun setEmail(v: String)       { email = v }
    fun setCertBody(v: String)    { certBody = v;    errors = errors - "certBody" }
    fun setCertRef(v: String)     { certRef = v;     errors = errors - "certRef" }
    // Only the "cert" error is cleared here. Switching to No hides the certBody and certRef
    // messages with the card but keeps them and the entered values in state. Validation checks
    // those fields only while isCertified is true.
    fun selectCertified(v: Boolean) {
        isCertified = v
        errors = errors - "cert"
    }

    // The same scroll state drives the body's verticalScroll and aquaScrollbar. The scrollbar's
    // 52dp and 48dp insets match the body's top and bottom padding.
    val scrollState = rememberScrollState()

    // ── Sheet container ───────────────────────────────────────────────────────
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.92f)
            .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            .background(Color.White)
            .aquaScrollbar(scrollState, topPadding = 52.dp, bottomPadding = 48.dp)
    ) {
        // ── Scrollable body ───────────────────────────────────────────────────
        // Top padding leaves room for the header row drawn over the body
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState)
                .padding(start = 20.dp, top = 52.dp, end = 28.dp, bottom = 48.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // A successful submit flips this branch, so the form fields stop composing. Their
            // values stay in remembered state while the sheet remains in composition.
            if (submitted) {
                // ── Success state ─────────────────────────────────────────────
                Column(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The emoji is plain text at 44sp and needs no image resource.
                    Text(text = "🎉", fontSize = 44.sp)
                    // The heading uses the deep teal brand colour, like the submit and Done
                    // buttons.
                    Text(
                        text = "Submission received!",
                        fontWeight = FontWeight.Bold,
                        fontSize = 20.sp,
                        color = BrandDeepTeal
                    )
                    // Centre alignment matters here because this is the only multi-line text in
                    // the success column.
                    Text(
                        text = "Thank you! We'll review and add your restaurant shortly.",
                        fontSize = 14.sp,
                        color = ThemeMuted,
                        textAlign = TextAlign.Center
                    )
                    // The extra 8dp adds to the column's 12dp spacing to set the Done button
                    // further apart.
                    Spacer(Modifier.height(8.dp))
                    // Done only calls onDismiss; it does not clear the form state.
                    Button(
                        onClick = { onDismiss() },
                        modifier = Modifier.fillMaxWidth().height(50.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = BrandDeepTeal)
                    ) { Text("Done", fontWeight = FontWeight.SemiBold) }
                }
            } else {
                // ── Basic Information ─────────────────────────────────────────
                Text(
                    text = "BASIC INFORMATION",
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    color = ThemeMuted,
                    letterSpacing = 0.8.sp
                )

                // errors["name"] is null while the field is valid, so no message line is drawn.
                AddFormField(
                    label = "Restaurant Name",
                    required = true,
                    value = name,
                    onValueChange = { setName(it) },
                    placeholder = "e.g. Mamak Corner",
                    error = errors["name"]
                )
                // The address is one free-text single-line field, and validation only checks that
                // it is not blank.
                AddFormField(
                    label = "Address",
                    required = true,
                    value = address,
                    onValueChange = { setAddress(it) },
                    placeholder = "e.g. 123 Jalan Ampang, Kuala Lumpur",
                    error = errors["address"]
                )

                // With weight 1f each, the two boxes split the width left after the 10dp gap
                // equally. Top alignment keeps both fields level when only one shows an error
                // line.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The phone keyboard type only changes the on-screen keyboard. Any characters
                    // the user enters are still accepted.
                    Box(modifier = Modifier.weight(1f)) {
                        AddFormField("Phone", required = true, value = phone,
                            onValueChange = { setPhone(it) }, placeholder = "+60 12-345 6789",
                            error = errors["phone"], keyboardType = KeyboardType.Phone)
                    }
                    Box(modifier = Modifier.weight(1f)) {
                        // Country is typed as free text even though its state is named like a
                        // selection.
                        AddFormField("Country", required = true, value = selCountry,
                            onValueChange = { setCountry(it) }, placeholder = "e.g. Malaysia",
                            error = errors["country"])
                    }
                }
                // This row uses the same equal-weight, top-aligned layout as the phone/country row
                // above.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Box(modifier = Modifier.weight(1f)) {
                        // Cuisine is also free text and is validated only for being non-blank.
                        AddFormField("Cuisine", required = true, value = selCuisine,
                            onValueChange = { setCuisine(it) }, placeholder = "e.g. Malay, Indian...",
                            error = errors["cuisine"])
                    }
                    Box(modifier = Modifier.weight(1f)) {
                        // No error argument is passed, so the email field can never show an error
                        // state.
                        AddFormField("Email", required = false, value = email,
                            onValueChange = { setEmail(it) }, placeholder = "contact@restaurant.com",
                            keyboardType = KeyboardType.Email)
                    }
                }

                // The divider separates the basic fields from the certification section.
                HorizontalDivider(color = Color(0xFFEEEEEE))

                // ── Halal Certification ───────────────────────────────────────
                Text(
                    text = "HALAL CERTIFICATION",
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    color = ThemeMuted,
                    letterSpacing = 0.8.sp
                )
                // The question sits above the two-option toggle that sets isCertified.
                Text(
                    text = "Is this restaurant officially halal certified?",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )

                // Yes / No toggle
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each pair is a value and its label. A button is selected when isCertified
                    // equals its value, so neither button is highlighted while isCertified is
                    // still null.
                    listOf(true to "✓  Yes", false to "✗  No").forEach { (value, label) ->
                        val selected = isCertified == value
                        // The click handler comes after background and border in the modifier
                        // chain, so the whole 48dp box is the tap target.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp)
                                .background(
                                    if (selected) BrandDeepTeal else Color.White,
                                    RoundedCornerShape(8.dp)
                                )
                                .border(
                                    1.dp,
                                    if (selected) BrandDeepTeal else Color(0xFFDDDDDD),
                                    RoundedCornerShape(8.dp)
                                )
                                .clickable { selectCertified(value) },
                            contentAlignment = Alignment.Center
                        ) {
                            // Text colour flips to white on the teal fill when selected, to keep
                            // contrast.
                            Text(
                                text = label,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold,
                                color = if (selected) Color.White else Color(0xFF333333)
                            )
                        }
                    }
                }
                // The "cert" message appears only after a submit attempt with no Yes/No answer,
                // and it clears as soon as either option is tapped.
                errors["cert"]?.let { err ->
                    Text(text = err, fontSize = 12.sp, color = MaterialTheme.colorScheme.error)
                }

                // Conditional cert details card
                if (isCertified == true) {
                    // The card and its two required fields exist only while the answer is Yes,
                    // which matches the validation rules for certBody and certRef.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(ThemeSoft, RoundedCornerShape(12.dp))
                            .padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Certification Body dropdown
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            // This label row is built by hand instead of through AddFormField
                            // because the dropdown needs a read-only field inside
                            // ExposedDropdownMenuBox.
                            Row {
                                Text("Certification Body", fontSize = 13.sp, fontWeight = FontWeight.Medium)
                                Text(" *", fontSize = 13.sp, color = MaterialTheme.colorScheme.error)
                            }
                            // certBodyExpanded controls the menu. onExpandedChange passes the
                            // box's requested open or closed state straight through.
                            ExposedDropdownMenuBox(
                                expanded = certBodyExpanded,
                                onExpandedChange = { certBodyExpanded = it }
                            ) {
                                // Read-only with an ignored onValueChange, so certBody changes
                                // only through a menu pick. That keeps it either empty or one of
                                // CERT_BODIES. menuAnchor makes a tap on the field open
                                // the menu.
                                OutlinedTextField(
                                    value = certBody,
                                    onValueChange = {},
                                    readOnly = true,
                                    trailingIcon = {
                                        ExposedDropdownMenuDefaults.TrailingIcon(expanded = certBodyExpanded)
                                    },
                                    placeholder = {
                                        Text("Select a certification body", fontSize = 14.sp, color = ThemeMuted)
                                    },
                                    isError = errors["certBody"] != null,
                                    modifier = Modifier
                                        .menuAnchor()
                                        .fillMaxWidth()
                                        .clip(RoundedCornerShape(8.dp)),
                                    colors = OutlinedTextFieldDefaults.colors(
                                        focusedBorderColor = BrandBrightAqua,
                                        unfocusedBorderColor = Color(0xFFDDDDDD),
                                        focusedContainerColor = Color.White,
                                        unfocusedContainerColor = Color.White
                                    )
                                )
                                // ExposedDropdownMenu is a member of the ExposedDropdownMenuBox
                                // scope, so it resolves without its own import.
                                ExposedDropdownMenu(
                                    expanded = certBodyExpanded,
                                    onDismissRequest = { certBodyExpanded = false }
                                ) {
                                    // Each item sets the body through setCertBody, which also
                                    // clears the "certBody" error, and then closes the menu.
                                    // Picking "Other" stores that label as the value.
                                    CERT_BODIES.forEach { body ->
                                        DropdownMenuItem(
                                            text = { Text(body, fontSize = 13.sp) },
                                            onClick = {
                                                setCertBody(body)
                                                certBodyExpanded = false
                                            }
                                        )
                                    }
                                }
                            }
                            // The message shows under the dropdown because the field itself only
                            // shows the error border.
                            errors["certBody"]?.let { err ->
                                Text(text = err, fontSize = 11.sp, color = MaterialTheme.colorScheme.error)
                            }
                        }

                        // Certification Reference Number
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            // This label row is hand-built for the same reason as the dropdown's,
                            // so its styling matches the card.
                            Row {
                                Text("Certification Reference Number", fontSize = 13.sp, fontWeight = FontWeight.Medium)
                                Text(" *", fontSize = 13.sp, color = MaterialTheme.colorScheme.error)
                            }
                            // The reference number is free text, and validation only checks that
                            // it is not blank.
                            OutlinedTextField(
                                value = certRef,
                                onValueChange = { setCertRef(it) },
                                placeholder = {
                                    Text("Enter reference number", fontSize = 14.sp, color = ThemeMuted)
                                },
                                isError = errors["certRef"] != null,
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(8.dp),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedBorderColor = BrandBrightAqua,
                                    unfocusedBorderColor = Color(0xFFDDDDDD),
                                    focusedContainerColor = Color.White,
                                    unfocusedContainerColor = Color.White
                                )
                            )
                            // This line is shown only while the card is visible, even though a
                            // stale "certRef" error may remain in the map.
                            errors["certRef"]?.let { err ->
                                Text(text = err, fontSize = 11.sp, color = MaterialTheme.colorScheme.error)
                            }
                        }
                    }
                }

                // Info note when "No"
                if (isCertified == false) {
                    // The note is composed only while the answer is No, and it takes the
                    // certification card's place.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(ThemeBg, RoundedCornerShape(10.dp))
                            .padding(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The info glyph is plain text and sits top-aligned beside the note so it
                        // stays on the first line when the note wraps.
                        Text("ℹ", fontSize = 15.sp)
                        Text(
                            text = "This restaurant will be listed as self-declared halal and will not show a certification badge.",
                            fontSize = 13.sp,
                            color = Color(0xFF444444)
                        )
                    }
                }

                // Submit error
                submitError?.let { err ->
                    Text(
                        text = err,
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.error,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth()
                    )
                }

                // Submit button
                Button(
                    onClick = {
                        // Validate
                        val freshErrors = buildMap {
                            // isBlank treats whitespace-only input as empty, so a name of three
                            // spaces gets "Required".
                            if (name.isBlank())          put("name", "Required")
                            if (address.isBlank())       put("address", "Required")
                            if (phone.isBlank())         put("phone", "Required")
                            if (selCountry.isBlank())    put("country", "Required")
                            if (selCuisine.isBlank())    put("cuisine", "Required")
                            // Only null fails here; both true and false count as answered.
                            if (isCertified == null)     put("cert", "Please indicate whether your restaurant has halal certification.")
                            // The certification fields are checked only for a Yes answer. With No,
                            // any leftover body or reference values are neither validated nor
                            // cleared.
                            if (isCertified == true) {
                                if (certBody.isBlank())  put("certBody", "Please select a certification body.")
                                if (certRef.isBlank())   put("certRef", "Required")
                            }
                        }
                        if (freshErrors.isNotEmpty()) {
                            // The whole map is replaced, so errors from earlier attempts that no
                            // longer apply disappear. The labelled return leaves the onClick
                            // lambda without launching the submit.
                            errors = freshErrors
                            return@Button
                        }
                        // Disables the submit button and switches its label while the save is
                        // running; failure keeps the form filled and shows the message above the
                        // button, success swaps the body for the confirmation view.
                        scope.launch {
                            // The arguments are positional, so their order must match
                            // submitRestaurant's parameter list. Passing the holders lets it
                            // change isSubmitting, submitError and submitted, which this sheet
                            // then shows.
                            submitRestaurant(
                                repository, isSubmittingState, submitErrorState,
                                nameState, addressState, phoneState, selCountryState, selCuisineState, emailState,
                                isCertifiedState, certBodyState, certRefState, submittedState
                            )
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    enabled = !isSubmitting,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = BrandDeepTeal)
                ) {
                    // The label follows isSubmitting in the same way that enabled does.
                    Text(
                        text = if (isSubmitting) "Submitting…" else "Submit Restaurant for Verification",
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 15.sp
                    )
                }
                // This hint is static and does not change with the validation state.
                Text(
                    text = "Fill in all required fields to submit",
                    fontSize = 12.sp,
                    color = ThemeMuted,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }

        // ── Header overlay ────────────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The title sits in the overlay row, which the body's 52dp top padding leaves room
            // for.
            Text(
                text = "Add a Restaurant",
                fontWeight = FontWeight.SemiBold,
                fontSize = 15.sp
            )
            // RoundedCornerShape(50) uses 50 percent corners, so the 22dp square becomes a circle.
            // Tapping it dismisses the sheet without submitting or saving anything.
            Box(
                modifier = Modifier
                    .size(22.dp)
                    .background(
                        MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.9f),
                        RoundedCornerShape(50)
                    )
                    .clickable { onDismiss() },
                contentAlignment = Alignment.Center
            ) {
                // The 13dp icon sits centred inside the 22dp circle.
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Close",
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.size(13.dp)
                )
            }
        }
    }
}
