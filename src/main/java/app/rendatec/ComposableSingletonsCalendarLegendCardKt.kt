package app.rendatec

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Body of the calendar legend card: a caption above a grid of legend icons. */
object `ComposableSingletons$CalendarLegendCardKt` {
    /**
     * Receives a ColumnScope yet wraps everything in its own Column, so the 13dp by 11dp padding
     * applies to the caption and the grid together.
     */
    internal val `lambda$709048523`: @Composable ColumnScope.() -> Unit = {
        Column(modifier = Modifier.padding(horizontal = 13.dp, vertical = 11.dp)) {
            Text(
                stringResource(R.string.plan_legend_title),
                color = SubtleStatic,
                fontSize = 10.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 0.05.sp,
            )

            // 10dp breathing room between the legend caption and the
            // first icon row.
            Spacer(Modifier.height(10.dp))

            // Single legend grid: 3 rows × 2 cols.
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each LegendRow takes two icon and label pairs, left then right. Swapping them
                // swaps columns, and the row order here is the order on screen.
                LegendRow(LegendIcon.ALL_PRAYERS, stringResource(R.string.plan_legend_all_prayers), LegendIcon.PARTIAL, stringResource(R.string.plan_legend_partial_prayers))
                LegendRow(LegendIcon.FASTED, stringResource(R.string.plan_legend_fasted), LegendIcon.SUNNAH, stringResource(R.string.plan_legend_sunnah))
                LegendRow(LegendIcon.TODAY, stringResource(R.string.plan_legend_today), LegendIcon.HAIDH, stringResource(R.string.plan_legend_haidh))
            }
        }
    }
}
