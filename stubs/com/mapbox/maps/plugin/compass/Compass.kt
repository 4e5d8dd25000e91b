// Stands in for Mapbox's map SDK (renderer): the compass plugin's settings (nothing is drawn).
package com.mapbox.maps.plugin.compass

import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.Plugin

class CompassPlugin {
    var marginTop = 0f
}

val MapView.compass: CompassPlugin
    get() = getPlugin(Plugin.MAPBOX_COMPASS_PLUGIN_ID)!!

/** How the compass is shown: its opacity and whether a click turns the map north. */
data class CompassSettings(val opacity: Float = 1f, val clickable: Boolean = true)
