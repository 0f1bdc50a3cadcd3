package app.rendatec

import android.content.Context
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for Google Play services' fused location (not the real service, which can't run under
 * Robolectric), installed by the start as a shadow of LocationServices. The client answers
 * lastLocation and getCurrentLocation with the device's fix, set by the start's step
 * `location:LAT,LON` (null before one is set); any other call fails its task.
 */
@Implements(LocationServices::class)
class FusedLocationStandIn {
    companion object {
        /** The device's current fix. */
        @JvmStatic var fix: Location? = null

        fun setFix(lat: Double, lon: Double) {
            fix = Location("fused").apply { latitude = lat; longitude = lon; accuracy = 10f; time = System.currentTimeMillis() }
        }

        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
            Proxy.newProxyInstance(FusedLocationProviderClient::class.java.classLoader, arrayOf(FusedLocationProviderClient::class.java)) { _, method, _ ->
                when (method.name) {
                    "getLastLocation", "getCurrentLocation" -> Tasks.forResult(fix)
                    "toString" -> "FusedLocationStandIn"
                    else -> if (Task::class.java.isAssignableFrom(method.returnType))
                        Tasks.forException<Any>(UnsupportedOperationException("${method.name}: not in the stand-in")) else null
                }
            } as FusedLocationProviderClient
    }
}
