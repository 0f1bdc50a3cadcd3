/*
 * A DisposableEffectResult whose dispose does nothing, for effects with no cleanup.
 */
package app.rendatec

import androidx.compose.runtime.DisposableEffectResult

class QiblaEmptyDisposable : DisposableEffectResult {
    override fun dispose() {}
}
