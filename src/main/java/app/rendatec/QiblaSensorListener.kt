/*
 * Turns sensor events into Compose state for the Qibla compass. Rotation-vector events set the
 * azimuth in degrees, while magnetic-field events and accuracy changes set the calibration flag.
 * The two arrays are scratch buffers reused on every event.
 */
package app.rendatec

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import kotlin.math.pow
import kotlin.math.sqrt

// ══════════════════════════════════════════════════════════════
// QIBLA COMPASS
// ══════════════════════════════════════════════════════════════

class QiblaSensorListener(
    private val azimuthState: MutableFloatState,
    private val needsCalibrationState: MutableState<Boolean>,
) : SensorEventListener {
    private val rotationMatrix = FloatArray(9)
    private val orientation = FloatArray(3)

    override fun onSensorChanged(e: SensorEvent) {
        when (e.sensor.type) {
            Sensor.TYPE_ROTATION_VECTOR -> {
                SensorManager.getRotationMatrixFromVector(rotationMatrix, e.values)
                SensorManager.getOrientation(rotationMatrix, orientation)
                val az = Math.toDegrees(orientation[0].toDouble()).toFloat()
                // getOrientation gives an azimuth in -180..180; adding 360 and taking mod 360 maps
                // it to 0..360, e.g. -90 becomes 270.
                azimuthState.value = (az + 360f) % 360f
            }
            Sensor.TYPE_MAGNETIC_FIELD -> {
                val magnitude = sqrt(
                    e.values[0].pow(2) + e.values[1].pow(2) + e.values[2].pow(2)
                )
                // A field weaker than 25 μT is treated as needing calibration
                needsCalibrationState.value = magnitude < 25f
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        // Only unreliable accuracy raises the flag here; it is cleared only by a later
        // magnetic-field reading of at least 25 μT.
        if (accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
            needsCalibrationState.value = true
        }
    }
}
