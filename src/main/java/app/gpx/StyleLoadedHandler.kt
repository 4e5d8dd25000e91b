/*
 * Finishes map setup once a Mapbox style has loaded. Both modes localize labels to the device's
 * first locale, add the location and pin icons, and show the selected place again. Mode 0 also
 * applies the terrain style listener and redraws planned trails when any are loaded. The other
 * mode creates any missing annotation managers and then requests a fresh location.
 */
package app.gpx

import app.map2.TerrainStyleListener
import com.mapbox.maps.MapView
import com.mapbox.maps.Style
import com.mapbox.maps.extension.localization.localizeLabels
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.velvefen.hikely.MyApplication

class StyleLoadedHandler(val owner: MyLocationFragment, val mode: Int) : Style.OnStyleLoaded {
    override fun onStyleLoaded(style: Style) {
        val b = owner
        when (mode) {
            0 -> {
            style.localizeLabels(MyApplication.context.resources.configuration.locales[0])
            (b.binding!!.separator as MapView).getMapboxMap().getStyle(TerrainStyleListener(b.isLocating))
            b.addLocationIcon(style)
            b.addPinIcons(style)
            if (b.allTrails.isNotEmpty()) b.updatePlanningView(b.allTrails)
            b.showSelectedPlace()
        }
            else -> {
            style.localizeLabels(MyApplication.context.resources.configuration.locales[0])
            b.addLocationIcon(style)
            b.addPinIcons(style)
            // Each manager is created only while it is null, so a repeated style load reuses it
            // instead of adding another manager and, for clusterManager, another click listener.
            if (b.myLocationAnnotationManager == null) {
                b.myLocationAnnotationManager = (b.binding!!.separator as MapView).annotations.createPointAnnotationManager()
            }
            if (b.clusterManager == null) {
                b.clusterManager = (b.binding!!.separator as MapView).annotations.createPointAnnotationManager().apply {
                    addClickListener(MapClickHandler(0, b))
                }
            }
            if (b.selectedAnnotationManager == null) {
                b.selectedAnnotationManager = (b.binding!!.separator as MapView).annotations.createPointAnnotationManager()
            }
            b.showSelectedPlace()
            b.requestNewLocation(true)
        }
        }
    }
}
