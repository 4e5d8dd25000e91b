/*
 * Converts rotation-vector sensor events into a DeviceOrientation of azimuth, pitch and roll in
 * degrees, published through a StateFlow. Updates are throttled on azimuth alone. A new value is
 * emitted only when azimuth moves at least `azimuthThreshold` degrees from the last emitted one,
 * so changes in pitch or roll by themselves never emit. The shared instance is created lazily with
 * double-checked locking.
 */
package app.location2

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class OrientationSensorManager(context: Context) : SensorEventListener {

    val sensorManager: SensorManager =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * Holds all zeros until the first event passes the threshold check.
     */
    val orientationFlow = MutableStateFlow(DeviceOrientation(0f, 0f, 0f))
    val orientationReadOnly = orientationFlow.asStateFlow()
    var lastAzimuth: Float? = null
    val azimuthThreshold = 5.0f
    /**
     * Reused buffers that every event overwrites, so no arrays are allocated per event.
     */
    val rotationMatrix = FloatArray(9)
    val orientationAngles = FloatArray(3)
    /**
     * Null on devices without the sensor; `init` only logs this, and no events of this type then
     * arrive.
     */
    val rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)

    init {
        if (rotationSensor == null) {
            Log.e("OrientationSensorManager", "Rotation Vector Sensor not available on this device.")
        }
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null) return
        if (event.sensor.type == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
            SensorManager.getOrientation(rotationMatrix, orientationAngles)

            // 计算方位角 (0 - 360)
            val azimuth = (Math.toDegrees(orientationAngles[0].toDouble()) + 360) % 360
            val pitch = Math.toDegrees(orientationAngles[1].toDouble()) // Pitch (上下) (-90 to 90)
            val roll = Math.toDegrees(orientationAngles[2].toDouble()) // Roll (左右倾斜) (-180 to 180)

            // 如果是第一次或角度变化超过阈值，则更新
            val currentAzimuth = azimuth.toFloat()
            // Compares the plain difference: with last 10, a reading of 14 (difference 4) is
            // skipped and 15 is published; going from 359 to 1 counts as 358 and publishes.
            if (lastAzimuth == null || Math.abs(azimuth - lastAzimuth!!) >= azimuthThreshold) {
                lastAzimuth = currentAzimuth
                val newOrientation = DeviceOrientation(
                    currentAzimuth,
                    pitch.toFloat(),
                    roll.toFloat()
                )
                orientationFlow.value = newOrientation
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        Log.d("OrientationSensorManager", "Sensor accuracy changed for ${sensor?.name}: $accuracy")
    }

    companion object {
        @Volatile
        @JvmField
        var instance: OrientationSensorManager? = null

        fun getInstance(): OrientationSensorManager {
            // The volatile field is read once without locking; the lock is taken only while no
            // instance exists, and the field is checked again inside it.
            return instance ?: synchronized(this) {
                instance ?: OrientationSensorManager(
                    com.bumptech.glide.e_2.m().applicationContext
                ).also {
                    instance = it
                }
            }
        }
    }
}
