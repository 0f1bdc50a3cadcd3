/*
 * Shows a dialog that lets the user pick a latitude/longitude either by typing a place name or by
 * taking the device's last known location, and hands the result to the caller. Button taps only
 * set the remembered flags `isGeocoding` or `isLocating`. Each flag is the key of a
 * `LaunchedEffect` that does the lookup off the main thread, then reports success through
 * `onLocationSelected` followed by `onDismiss`, or fills `searchError`. A missing location
 * permission swaps the main dialog for a second one that opens this app's system settings page.
 */
package app.rendatec

import android.content.Intent
import android.location.Geocoder
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * `visible` only gates the main dialog, so the permission dialog can still appear after the caller
 * has hidden it. `hasExistingLocation` only changes the title text.
 */
@Composable
fun HomeScreenLocationDialog(
    visible: Boolean,
    hasExistingLocation: Boolean,
    onDismiss: () -> Unit,
    onLocationSelected: (lat: Double, lng: Double) -> Unit,
) {
    val context = LocalContext.current
    var searchInput by remember { mutableStateOf("") }
    // These two flags are the triggers for the side effects below. Each is true only while its
    // lookup runs. While either is true, both the Locate and Search buttons are disabled, so only
    // one lookup runs at a time.
    var isGeocoding by remember { mutableStateOf(false) }
    var isLocating by remember { mutableStateOf(false) }
    var searchError by remember { mutableStateOf<String?>(null) }
    // Owned only by this composable and never reported to the caller, so the settings prompt is
    // shown and closed entirely here.
    var showGoToSettings by remember { mutableStateOf(false) }

    // The remembered state lives outside this check, so hiding the dialog keeps `isGeocoding`,
    // `isLocating` and `showGoToSettings` as they were. Only the dismiss paths clear the input and
    // the error.
    if (visible) {
        AlertDialog(
            onDismissRequest = {
                searchInput = ""
                searchError = null
                onDismiss()
            },
            title = {
                Text(if (hasExistingLocation) "Change location" else "Add location")
            },
            text = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Any edit clears `searchError`, so a stale "not found" message disappears
                        // as soon as the user starts retyping.
                        OutlinedTextField(
                            value = searchInput,
                            onValueChange = {
                                searchInput = it
                                searchError = null
                            },
                            modifier = Modifier.weight(1f).height(56.dp),
                            placeholder = { Text("Enter city or country", fontSize = 14.sp) },
                            isError = searchError != null,
                            singleLine = true,
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedBorderColor = BrandBrightAqua,
                                focusedLabelColor = BrandBrightAqua,
                            ),
                        )
                        // The click does not fetch anything itself. Setting `isLocating` changes
                        // the key of the location effect, which performs the lookup.
                        TextButton(
                            onClick = {
                                isLocating = true
                                searchError = null
                            },
                            modifier = Modifier.height(56.dp),
                            enabled = !isLocating && !isGeocoding,
                            colors = ButtonDefaults.textButtonColors(contentColor = BrandDeepTeal),
                        ) {
                            // While the lookup runs, a small spinner replaces the icon and label
                            // and the button is disabled, so repeated taps cannot queue up
                            // lookups.
                            if (isLocating) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(16.dp),
                                    color = BrandDeepTeal,
                                    strokeWidth = 2.dp,
                                )
                            } else {
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    Icon(
                                        imageVector = Icons.Default.MyLocation,
                                        contentDescription = "Locate me",
                                        modifier = Modifier.size(16.dp),
                                    )
                                    Text("Locate", fontSize = 10.sp, fontWeight = FontWeight.Medium)
                                }
                            }
                        }
                    }
                    // This one line carries all failures: empty input, a place that was not found,
                    // no last location, and a location error.
                    searchError?.let {
                        Text(
                            it,
                            color = MaterialTheme.colorScheme.error,
                            fontSize = 12.sp,
                        )
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        val trimmed = searchInput.trim()
                        if (trimmed.isEmpty()) {
                            // Blank or whitespace-only input never starts a geocode. For example,
                            // "   " trims to "" and only shows this message.
                            searchError = "Please enter a city"
                        } else {
                            // The query is not passed along. The effect re-reads `searchInput`
                            // itself, which is safe because the text field stays editable but
                            // Search is disabled until the flag clears.
                            isGeocoding = true
                            searchError = null
                        }
                    },
                    enabled = !isGeocoding && !isLocating,
                    colors = ButtonDefaults.buttonColors(containerColor = BrandDeepTeal),
                ) {
                    if (isGeocoding) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            color = Color.White,
                            strokeWidth = 2.dp,
                        )
                    } else {
                        Text("Search")
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    searchInput = ""
                    searchError = null
                    onDismiss()
                }) { Text("Cancel") }
            },
        )
    }

    // Geocoding side effect
    LaunchedEffect(isGeocoding) {
        // Resetting the flag to false also re-runs the effect, and this early return makes that
        // run do nothing.
        if (!isGeocoding) return@LaunchedEffect
        val query = searchInput.trim()
        val result = withContext(Dispatchers.IO) {
            try {
                val geocoder = Geocoder(context, Locale.getDefault())
                @Suppress("DEPRECATION")
                val addresses = geocoder.getFromLocationName(query, 1)
                if (addresses.isNullOrEmpty()) {
                    null
                } else {
                    Pair(addresses[0].latitude, addresses[0].longitude)
                }
            } catch (e: Exception) {
                // An empty result and a thrown error both become null, so a network failure shows
                // the same "City not found" message as an unknown name.
                null
            }
        }
        // The flag is cleared on both outcomes, which re-enables both buttons and turns the
        // spinner back into "Search".
        isGeocoding = false
        if (result != null) {
            onLocationSelected(result.first, result.second)
            searchInput = ""
            searchError = null
            onDismiss()
        } else {
            searchError = "City not found. Try \"Paris, France\""
        }
    }

    // Location side effect
    LaunchedEffect(isLocating) {
        if (!isLocating) return@LaunchedEffect
        withContext(Dispatchers.IO) {
            try {
                val fused = LocationServices.getFusedLocationProviderClient(context)
                val lastTask = fused.lastLocation
                // Blocks this IO thread for up to 5 seconds. A timeout throws and ends up in the
                // generic handler below.
                Tasks.await(lastTask, 5, TimeUnit.SECONDS)
                // `lastLocation` only returns a cached fix and can be null if the device has none,
                // for example right after boot. No fresh location request is made.
                val last = lastTask.result
                if (last != null) {
                    onLocationSelected(last.latitude, last.longitude)
                    searchInput = ""
                    searchError = null
                    onDismiss()
                } else {
                    searchError = "Could not get location. Try searching by city name."
                }
            } catch (e: SecurityException) {
                searchError = null
                onDismiss()
                showGoToSettings = true
            } catch (e: Exception) {
                searchError = "Location unavailable. Try searching by city name."
            }
        }
        // Runs after every branch, because all exceptions are caught inside `withContext`. The
        // Locate button therefore always becomes usable again.
        isLocating = false
    }

    // Drawn outside the `visible` check because the permission path calls `onDismiss` first.
    // Inside the check, the caller hiding the dialog would also hide this prompt.
    if (showGoToSettings) {
        AlertDialog(
            onDismissRequest = {
                showGoToSettings = false
            },
            title = { Text("Location permission needed") },
            text = {
                Text(
                    "To set your location automatically, allow location access in Settings.",
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        showGoToSettings = false
                        val intent = Intent(
                            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        ).apply {
                            // Builds a `package:<this app's package name>` URI, which points the
                            // app-details settings screen at this app rather than at a list of
                            // apps.
                            data = Uri.fromParts(
                                "package",
                                context.packageName,
                                null,
                            )
                            // `LocalContext` is not guaranteed to be an Activity. Starting an
                            // activity from a non-Activity context requires this flag.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        context.startActivity(intent)
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = BrandDeepTeal),
                ) { Text("Go to Settings") }
            },
            dismissButton = {
                TextButton(
                    onClick = { showGoToSettings = false },
                ) { Text("Not now") }
            },
        )
    }
}
