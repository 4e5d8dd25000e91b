/*
 * Runs when the flyover's style finishes loading. It stores the style on the fragment, applies
 * terrain to the map view, then sets the route when it has coordinates.
 */
package app.trail

import com.mapbox.maps.MapView
import com.mapbox.maps.Style
import maputil.MapStyleUtils

/** The 3D flyover's map style is loaded: relief is raised and the trail's route is drawn. */
class StyleLoadListener(private val fragment: Hiking3DFragment, private val mapView: MapView) : Style.OnStyleLoaded {
    override fun onStyleLoaded(style: Style) {
        // A page whose view is gone ignores a late style.
        if (fragment.binding == null) return
        fragment.mapStyle = style
        MapStyleUtils.applyTerrain(mapView, true)
        // A missing or empty route draws nothing.
        fragment.route?.coordinates?.takeIf { it.isNotEmpty() }?.let { fragment.setRoute(it) }
    }
}
