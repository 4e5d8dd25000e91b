/*
 * Toggles the panel with animation and consumes the tap. Before the view exists or after it is
 * gone, it returns false, so the map's other click listeners still get the tap.
 */
package app.trail

import app.gpx.MyLocationFragment
import com.mapbox.geojson.Point
import com.mapbox.maps.plugin.gestures.OnMapClickListener

/** Map click on the Map tab: hides the location panel, or brings it back when hidden. */
class MapEventListener(val mode: Int, val owner: MyLocationFragment) : OnMapClickListener {
    override fun onMapClick(point: Point): Boolean {
        if (owner.binding == null) return false
        owner.setPlanningPanelHidden(!owner.isPanelHidden, animated = true)
        return true
    }
}
