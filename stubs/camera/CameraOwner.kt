// Stands in for Mapbox's map SDK (renderer): what hears the map camera's state, once per frame.
package camera

import com.mapbox.maps.CameraState

fun interface CameraOwner {
    fun onCameraStateChanged(state: CameraState)
}
