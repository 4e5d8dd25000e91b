/*
 * Runs after a map style loads. Both modes set up the style, apply the RoutePlanFragment defaults
 * and re-render the route. Mode 1, which the style toggle uses, also refreshes the map.
 */
package app.trail

import com.mapbox.maps.Style

class StyleLoadedListener(
    val host: RoutePlanFragment,
    val mode: Int
) : Style.OnStyleLoaded {
    override fun onStyleLoaded(style: Style) {
        val h = host
        when (mode) {
            0 -> {
                h.setupStyle(style)
                RoutePlanFragment.applyStyleDefaults(style)
                h.render(h.routeData)
            }
            else -> {
                h.setupStyle(style)
                RoutePlanFragment.applyStyleDefaults(style)
                h.render(h.routeData)
                h.refreshMap()
            }
        }
    }
}
