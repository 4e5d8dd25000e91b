// Stands in for Mapbox's map SDK (renderer): the debug overlay's controller, which keeps the
// camera it last heard of (nothing is drawn).
package com.mapbox.maps.debugoptions

import com.mapbox.maps.CameraChangedCoalesced
import com.mapbox.maps.CameraState

class DebugOptionsController {
    var cameraState: CameraState? = null

    companion object {
        @JvmStatic
        fun a(controller: DebugOptionsController, event: CameraChangedCoalesced) {
            controller.cameraState = event.cameraState
        }
    }
}
