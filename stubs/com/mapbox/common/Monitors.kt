// Stands in for Mapbox's map SDK (common): observers of the battery and of the device's movement.
package com.mapbox.common

import android.os.BatteryManager
import com.mapbox.bindgen.Expected

fun interface BatteryMonitorObserver {
    fun onBatteryUpdate(result: Expected<BatteryManager, Unit>)
}

/** A movement mode reading. */
class MovementInfo

fun interface MovementModeObserver {
    fun onMovementModeChanged(info: MovementInfo)
}
