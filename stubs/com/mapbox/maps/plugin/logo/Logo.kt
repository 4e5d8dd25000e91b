// Stands in for Mapbox's map SDK (renderer): the logo plugin's settings (nothing is drawn).
package com.mapbox.maps.plugin.logo

import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.Plugin

class LogoPlugin {
    var marginBottom = 0f
}

val MapView.logo: LogoPlugin
    get() = getPlugin(Plugin.MAPBOX_LOGO_PLUGIN_ID)!!
