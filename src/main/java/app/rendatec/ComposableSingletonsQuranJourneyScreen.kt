package app.rendatec

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Every val here is built once when the object initialises, so each use passes the same lambda
 * instance rather than a new one per recomposition.
 */
object ComposableSingletonsQuranJourneyScreen {
    internal val `lambda$2130961423`: @Composable() (RowScope.() -> Unit) = {
        Text(text = stringResource(R.string.quran_journey_khatam_continue))
    }
    internal val `lambda$_1787024349`: @Composable() (() -> Unit) = {
        Text(
            text = stringResource(R.string.quran_journey_khatam_title),
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * Same icon, tint and description as the other back-arrow lambda; change both together so they
     * stay alike.
     */
    internal val `lambda$_181541998`: @Composable() (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = stringResource(R.string.quran_journey_back_desc),
            tint = brandDeepTeal,
        )
    }
    /**
     * LazyItemScope receivers mean these can only run as lazy list item content.
     */
    internal val `lambda$_127646268`: @Composable() (LazyItemScope.() -> Unit) = {
        Spacer(Modifier.height(12.dp))
    }
    internal val `lambda$_612591517`: @Composable() (LazyItemScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.quran_journey_surahs_section),
            modifier = Modifier.padding(bottom = 6.dp),
            color = brandDeepTeal,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    internal val `lambda$1054839150`: @Composable() (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = stringResource(R.string.quran_journey_back_desc),
            tint = brandDeepTeal,
        )
    }
    internal val `lambda$1325468380`: @Composable() (LazyItemScope.() -> Unit) = {
        BismillahCard()
    }
}
