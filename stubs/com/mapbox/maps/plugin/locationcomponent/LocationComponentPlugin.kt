// Stands in for Mapbox's map SDK (renderer): the location component's on/off setting.
package com.mapbox.maps.plugin.locationcomponent

class LocationComponentPlugin {
    var enabled = true
}
