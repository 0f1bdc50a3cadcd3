/*
 * A disposal result that unregisters the Qibla listener from the sensor manager, stopping its
 * updates when the effect is disposed.
 */
package app.rendatec

import android.hardware.SensorManager
import androidx.compose.runtime.DisposableEffectResult

class QiblaSensorUnregister(
    private val sensorManager: SensorManager,
    private val listener: QiblaSensorListener,
) : DisposableEffectResult {
    override fun dispose() {
        sensorManager.unregisterListener(listener)
    }
}
