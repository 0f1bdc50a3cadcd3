package app.rendatec

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object `ComposableSingletons$CalendarSectionKt` {
    /**
     * Both haidh labels share 12sp Medium. No colour is set, so the text takes the enclosing
     * button's content colour.
     */
    internal val `lambda$1544713248`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.plan_day_btn_remove_haidh), fontSize = 12.sp, fontWeight = FontWeight.Medium)
    }

    internal val `lambda$_612758692`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.plan_day_btn_haidh), fontSize = 12.sp, fontWeight = FontWeight.Medium)
    }
}
