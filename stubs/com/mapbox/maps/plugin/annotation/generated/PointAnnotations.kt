// Stands in for Mapbox's map SDK (renderer): point annotations. A manager keeps its
// annotations (their properties in a JSON object, as the SDK does) and hands a tap on one to
// its click listeners.
package com.mapbox.maps.plugin.annotation.generated

import android.graphics.Bitmap
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.mapbox.geojson.Point
import com.mapbox.maps.ScreenCoordinate
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.TextAnchor
import com.mapbox.maps.plugin.annotation.AnnotationPlugin
import kotlin.math.hypot

fun interface OnPointAnnotationClickListener {
    /** Returns true when the click is consumed. */
    fun onAnnotationClick(annotation: PointAnnotation): Boolean
}

class PointAnnotation internal constructor(
    val id: String,
    var point: Point,
    val jsonObject: JsonObject,
    val iconImageBitmap: Bitmap?,
)

class PointAnnotationOptions {
    private var point: Point? = null
    private var iconImageBitmap: Bitmap? = null
    private val properties = JsonObject()

    fun withPoint(point: Point) = apply { this.point = point }
    fun withIconImage(iconImage: String) = apply { properties.addProperty("icon-image", iconImage) }
    fun withIconImage(iconImage: Bitmap) = apply { iconImageBitmap = iconImage }
    fun withIconAnchor(anchor: IconAnchor) = apply { properties.addProperty("icon-anchor", anchor.value) }
    fun withIconSize(size: Double) = apply { properties.addProperty("icon-size", size) }
    fun withTextField(text: String) = apply { properties.addProperty("text-field", text) }
    fun withTextAnchor(anchor: TextAnchor) = apply { properties.addProperty("text-anchor", anchor.value) }
    fun withTextOffset(offset: List<Double>) = apply {
        properties.add("text-offset", JsonArray().apply { offset.forEach { add(it) } })
    }
    fun withTextSize(size: Double) = apply { properties.addProperty("text-size", size) }
    fun withTextMaxWidth(width: Double) = apply { properties.addProperty("text-max-width", width) }
    fun withTextColor(color: String) = apply { properties.addProperty("text-color", color) }
    fun withTextHaloColor(color: String) = apply { properties.addProperty("text-halo-color", color) }
    fun withTextHaloWidth(width: Double) = apply { properties.addProperty("text-halo-width", width) }

    internal fun build(id: String) =
        PointAnnotation(id, checkNotNull(point) { "point is required" }, properties.deepCopy(), iconImageBitmap)
}

class PointAnnotationManager internal constructor(private val plugin: AnnotationPlugin) {
    val annotations = ArrayList<PointAnnotation>()
    private val clickListeners = ArrayList<OnPointAnnotationClickListener>()
    /**
     * Both flags are only kept; Mapbox applies them to the manager's symbol layer.
     */
    var iconAllowOverlap = false
    var textAllowOverlap = false

    fun create(options: PointAnnotationOptions): PointAnnotation =
        options.build((++lastId).toString()).also { annotations.add(it) }

    fun create(options: List<PointAnnotationOptions>) = options.map { create(it) }

    fun update(annotation: PointAnnotation) = update(listOf(annotation))

    /** Properties are read from the annotations themselves, so an update only checks they are here. */
    fun update(list: List<PointAnnotation>) {
        // Throws for an annotation this manager doesn't hold, where Mapbox logs an error and
        // carries on; nothing is redrawn either way.
        require(list.all { it in annotations }) { "Can't update an annotation that is not managed here" }
    }

    fun delete(annotation: PointAnnotation) {
        annotations.remove(annotation)
    }

    fun deleteAll() = annotations.clear()

    fun addClickListener(listener: OnPointAnnotationClickListener) = clickListeners.add(listener)

    /** The annotation nearest the tap within 24 dp gets the click; topmost (last created) first on a tie. */
    internal fun onTap(pixel: ScreenCoordinate): Boolean {
        if (clickListeners.isEmpty()) return false
        val map = plugin.mapView.mapboxMap
        // A fixed 24 dp circle around each annotation's point stands in for Mapbox's query of
        // rendered features. So icon size, anchor and text don't change the hit area.
        val radius = 24 * plugin.mapView.resources.displayMetrics.density
        val hit = annotations.asReversed()
            .map { it to map.pixelForCoordinate(it.point).let { p -> hypot(p.x - pixel.x, p.y - pixel.y) } }
            .filter { it.second <= radius }
            .minByOrNull { it.second }?.first ?: return false
        return clickListeners.toList().any { it.onAnnotationClick(hit) }
    }

    private companion object {
        var lastId = 0L
    }
}

fun AnnotationPlugin.createPointAnnotationManager() = PointAnnotationManager(this).also { managers.add(it) }
