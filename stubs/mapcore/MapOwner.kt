// Stands in for Mapbox's map SDK (renderer): what owns a map's controller and hears its camera.
package mapcore

import com.mapbox.maps.CameraState

fun interface MapOwner {
    fun onCameraChanged(state: CameraState)
}
