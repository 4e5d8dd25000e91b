package app.map

import android.view.View
import app.animation.CameraAnimationsImpl
import com.mapbox.maps.MapboxMap

/**
 * The map's compass: its [compassView], its settings, the camera it turns back to north (through
 * [animationPlugin] when present, else [mapCameraManager] at once) and the listeners of its clicks.
 */
class CompassController {
    class Settings {
        var clickable = true
        var opacity = 1f
    }

    val settings = Settings()
    var compassView: CompassView? = null
    var animationPlugin: CameraAnimationsImpl? = null
    var mapCameraManager: MapboxMap? = null
    val clickListeners = ArrayList<View.OnClickListener>()
}
