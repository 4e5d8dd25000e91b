// Stands in for Mapbox's map SDK (common): hands a movement reading to its observer.
package com.mapbox.common.movement

import com.mapbox.common.MovementInfo
import com.mapbox.common.MovementModeObserver

class AndroidMovementMonitor {
    companion object {
        @JvmStatic
        fun a(observer: MovementModeObserver, info: MovementInfo) = observer.onMovementModeChanged(info)
    }
}
