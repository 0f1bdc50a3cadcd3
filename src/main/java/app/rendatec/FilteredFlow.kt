/*
 * Passes on only the false values of a Boolean source flow.
 */
package app.rendatec

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FilteredFlow(private val source: Flow<Boolean>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each true value is skipped without emitting anything.
        source.collect { value ->
            if (!value) collector.emit(value)
        }
    }
}
