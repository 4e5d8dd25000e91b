// Stands in for Mapbox's map SDK (renderer): the scale bar plugin's settings (nothing is drawn).
package com.mapbox.maps.plugin.scalebar

import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.Plugin

class ScaleBarPlugin {
    var marginTop = 0f
    var enabled = true
}

val MapView.scalebar: ScaleBarPlugin
    get() = getPlugin(Plugin.MAPBOX_SCALEBAR_PLUGIN_ID)!!
