package app.rendatec

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.rendatec.ui.theme.themeMuted
import com.google.maps.android.compose.CameraPositionState
import kotlinx.coroutines.CoroutineScope

/** Index callback that ignores the selected value. */
private fun onIndexIgnored(index: Int) {
}

@Composable
private fun ClearSearchButton(flag: MutableState<Boolean>) {
    TextButton(onClick = { writeSecondFlag(flag, false) }) {
        ClearLabel()
    }
}

private fun readPromptFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writePromptFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSecondFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeSecondFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/** Sets the first flag when [flag] is on, otherwise raises the prompt flag. */
private fun onActionTapped(
    flag: State<Boolean>,
    firstFlag: MutableState<Boolean>,
    promptFlag: MutableState<Boolean>,
) {
    // Only one flag changes per tap: the first flag when the flag is on, otherwise the prompt
    // flag. Neither is ever reset here.
    if (flagOf(flag)) {
        writeFirstFlag(firstFlag, true)
    } else {
        writePromptFlag(promptFlag, true)
    }
}

// ── View mode (List / Map) ────────────────────────────────────────────────────

/** Logs a switch between the list (0) and map views, then forwards the selection. */
private fun onViewModeSelected(
    current: Int,
    onViewChanged: (Int) -> Unit,
    selected: Int,
) {
    // Analytics fires only on a real change, but onViewChanged is always called, even when the
    // same view is reselected. Any non-zero index counts as "map", so selecting 2 from 0 logs
    // "list" → "map".
    if (selected != current) {
        FirebaseAnalyticsHelper.logHalalViewSwitched(
            if (current == 0) "list" else "map",
            if (selected != 0) "map" else "list",
        )
    }
    onViewChanged(selected)
}

// ── Search box ────────────────────────────────────────────────────────────────

private fun onQueryChanged(query: MutableState<String>, text: String) {
    setQuery(query, text)
}

/** Decoration for the search field: a placeholder while the query is empty, then the field itself. */
@Composable
private fun SearchDecoration(query: MutableState<String>, inner: @Composable () -> Unit) {
    Box(modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp), contentAlignment = Alignment.CenterStart) {
        // The placeholder is drawn first and inner() always after it, so the field sits on top and
        // stays editable whether or not the query is empty.
        if (queryText(query).isEmpty()) {
            Text(
                text = stringResource(R.string.restaurant_search_placeholder),
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f),
                fontSize = 14.sp,
            )
        }
        inner()
    }
}

private fun onReviewAttestationTapped(showAttestation: MutableState<Boolean>) {
    writeFlagThird(showAttestation, true)
}

/** The result area: a spinner while loading, an empty-state message
 *  when there are no restaurants, and the rows otherwise. */
@Composable
private fun ColumnScope.RestaurantResults(
    restaurants: List<KasherRestaurant>, context: Context, scope: kotlinx.coroutines.CoroutineScope,
    cameraState: CameraPositionState,
    onViewChanged: (Int) -> Unit,
    viewModel: RestaurantViewModel, loadingFlag: MutableState<Boolean>, geocode: MutableState<Boolean>,
) {
    // Loading is checked before emptiness, so the spinner shows even while the list is still
    // empty; swapping the branches would flash the empty-state message during every load.
    when {
        isLoading(loadingFlag) -> Box(
            modifier = Modifier.fillMaxWidth().padding(20.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = brandBrightAqua, strokeWidth = 2.dp)
        }
        restaurants.isEmpty() -> Text(
            text = stringResource(R.string.restaurant_empty_state),
            color = themeMuted, fontSize = 13.sp, modifier = Modifier.padding(16.dp),
        )
        else -> LazyColumn {
            // The LazyColumn's own scope is passed as the last argument so the rows are added to
            // this list.
            restaurantItems(restaurants, context, scope, cameraState, onViewChanged, geocode, viewModel, this)
        }
    }
}
