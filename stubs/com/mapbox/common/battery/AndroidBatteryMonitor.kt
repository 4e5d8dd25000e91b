// Stands in for Mapbox's map SDK (common): hands a battery reading to its observer.
package com.mapbox.common.battery

import android.os.BatteryManager
import com.mapbox.bindgen.Expected
import com.mapbox.common.BatteryMonitorObserver

class AndroidBatteryMonitor {
    companion object {
        @JvmStatic
        fun a(observer: BatteryMonitorObserver, result: Expected<BatteryManager, Unit>) = observer.onBatteryUpdate(result)
    }
}
