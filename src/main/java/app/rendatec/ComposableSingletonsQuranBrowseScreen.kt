package app.rendatec

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Kept as a top-level value so every recomposition reuses one lambda instance. The description
 * comes from string resources, so screen readers get a localized label.
 */
internal val quranBrowseBackIcon : @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Default.ArrowBack,
        contentDescription = stringResource(R.string.quran_browse_back_desc),
        tint = BrandDeepTeal
    )
}

/**
 * The RowScope receiver matches the Button content slot, so this is passed directly as the button
 * content below.
 */
internal val quranBrowseContinueLabel : @Composable RowScope.() -> Unit = @Composable {
    Text(stringResource(R.string.quran_browse_completion_continue))
}

// Dismisses the completion message shown after playback finishes
internal val quranBrowseCompletionButton : @Composable () -> Unit = @Composable {
    Button(
        onClick = { QuranAudioController.clearCompletionMessage() },
        colors = ButtonDefaults.buttonColors(containerColor = BrandDeepTeal),
        content = quranBrowseContinueLabel
    )
}

internal val quranBrowseCompletionTitle : @Composable () -> Unit = @Composable {
    Text(
        text = stringResource(R.string.quran_browse_completion_title),
        fontWeight = FontWeight.Bold
    )
}

internal val quranBrowseCompletionBody : @Composable () -> Unit = @Composable {
    Text(
        text = stringResource(R.string.quran_browse_completion_body),
        fontSize = 14.sp,
        lineHeight = 20.sp
    )
}

/**
 * The LazyItemScope receiver lets this be handed straight to a lazy list item without wrapping.
 */
internal val quranBrowseBismillahItem : @Composable LazyItemScope.() -> Unit = @Composable { BismillahCard() }
