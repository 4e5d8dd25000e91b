// Stands in for Mapbox's map SDK (renderer): the annotation plugin, which keeps the point
// annotation managers of a MapView and offers them a tap, topmost manager first.
package com.mapbox.maps.plugin.annotation

import com.mapbox.maps.MapView
import com.mapbox.maps.ScreenCoordinate
import com.mapbox.maps.plugin.Plugin
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager

class AnnotationPlugin(internal val mapView: MapView) {
    internal val managers = ArrayList<PointAnnotationManager>()

    fun removeAnnotationManager(manager: PointAnnotationManager) = managers.remove(manager)

    internal fun onTap(pixel: ScreenCoordinate) = managers.asReversed().any { it.onTap(pixel) }
}

val MapView.annotations: AnnotationPlugin
    get() = getPlugin(Plugin.MAPBOX_ANNOTATION_PLUGIN_ID)!!
