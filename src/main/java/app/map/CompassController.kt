package app.map

import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.compass.CompassSettings

/**
 * The compass of a map: its settings, its view, and the camera a click turns back to north
 * (through [animationPlugin] when the map animates its camera, else [mapCameraManager]).
 */
class CompassController {
    var settings = CompassSettings()
    var compassView: CompassView? = null
    var animationPlugin: Any? = null
    var mapCameraManager: MapboxMap? = null
}
