// Stands in for Mapbox's map SDK (renderer): the location component's compass sensors: the
// provider keeps its listeners and the sensors it would read (rotation vector first, else the
// accelerometer and magnetometer); the observers of device locations.
package location

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

fun interface SensorUpdateListener {
    fun onOrientationChanged(heading: Float)
}

fun interface LocationUpdateObserver {
    fun onLocationUpdateReceived(locations: List<com.mapbox.common.location.Location>)
}

class SensorOrientationProvider(val sensorManager: SensorManager) : SensorEventListener {
    val listeners = LinkedHashSet<SensorUpdateListener>()
    val primarySensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
    val secondarySensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    val tertiarySensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

    override fun onSensorChanged(event: SensorEvent) {
        listeners.toList().forEach { it.onOrientationChanged(event.values[0]) }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
