package app.rendatec

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

object `ComposableSingletons$CalendarNotificationGateDialogKt` {
    /**
     * Label for the enable button. The leading FF in 0xFFE8F6F3 makes the text fully opaque.
     */
    internal val `lambda$2007460698`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.plan_notif_gate_enable), color = Color(0xFFE8F6F3), fontSize = 13.sp)
    }
}
