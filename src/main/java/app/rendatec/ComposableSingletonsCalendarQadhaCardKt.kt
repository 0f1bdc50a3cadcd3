package app.rendatec

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

object `ComposableSingletons$CalendarQadhaCardKt` {
    /**
     * Save label. It shares 12sp with the cancel label below but uses the brighter fixed colour,
     * so save stands out.
     */
    internal val `lambda$_296264442`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.plan_qadha_save), color = Color(0xFFE8F6F3), fontSize = 12.sp)
    }

    internal val `lambda$2091647193`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.plan_qadha_cancel), color = SubtleStatic, fontSize = 12.sp)
    }
}
