/*
 * Sends the add-restaurant form held in Compose state: it trims the fields into a
 * PendingSubmission and passes it to the repository. On success it logs an analytics event and
 * sets submitted; otherwise it sets an error message. isSubmitting is raised at the start and
 * lowered after either outcome.
 */
package app.rendatec

internal suspend fun submitRestaurant(
    repository: RestaurantRepository,
    isSubmitting: androidx.compose.runtime.MutableState<Boolean>,
    submitError: androidx.compose.runtime.MutableState<String?>,
    name: androidx.compose.runtime.MutableState<String>,
    address: androidx.compose.runtime.MutableState<String>,
    phone: androidx.compose.runtime.MutableState<String>,
    country: androidx.compose.runtime.MutableState<String>,
    cuisine: androidx.compose.runtime.MutableState<String>,
    email: androidx.compose.runtime.MutableState<String>,
    isCertified: androidx.compose.runtime.MutableState<Boolean?>,
    certBody: androidx.compose.runtime.MutableState<String>,
    certRef: androidx.compose.runtime.MutableState<String>,
    submitted: androidx.compose.runtime.MutableState<Boolean>
) {
    isSubmitting.value = true
    // Clears any earlier error so a retry starts without a stale message.
    submitError.value = null

    // isCertified must be non-null here, because the !! throws on null. Certification body and
    // reference are kept only when certified, and blank text becomes null, for example "  " gives
    // null.
    val pending = PendingSubmission(
        name = name.value.trim(),
        address = address.value.trim(),
        phone = phone.value.trim(),
        country = country.value.trim(),
        cuisine = cuisine.value.trim(),
        email = email.value.trim().ifBlank { null },
        isCertified = isCertified.value!!,
        certBody = if (isCertified.value == true) certBody.value.trim().ifBlank { null } else null,
        certRef = if (isCertified.value == true) certRef.value.trim().ifBlank { null } else null
    )

    val success = repository.submitPendingRestaurant(pending)
    if (success) {
        // The analytics fields are derived from the form state with the same trimming and
        // blank-to-null rules as the submission.
        FirebaseAnalyticsHelper.logRestaurantAdded(
            country = country.value.trim(),
            cuisine = cuisine.value.trim(),
            isCertified = isCertified.value!!,
            certBody = if (isCertified.value == true) certBody.value.trim().ifBlank { null } else null
        )
        submitted.value = true
    } else {
        submitError.value = "Failed to submit. Please try again."
    }
    isSubmitting.value = false
}
