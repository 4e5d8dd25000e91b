// Stands in for Mapbox's map SDK (renderer): the plugin instance a map keeps, the location puck's
// parcelable base, the holder of a map view's map, and the helper built from the map, its telemetry
// and the geofencing consent (all only kept).
package maps.plugin

import android.os.Parcelable
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.geofencing.MapGeofencingConsent
import com.mapbox.maps.module.MapTelemetry

interface PluginInstance

abstract class PuckBase : Parcelable

class ViewBindingCards(val map: MapboxMap?)

class SourceLayerHelper(val map: MapboxMap, val telemetry: MapTelemetry, val consent: MapGeofencingConsent)
