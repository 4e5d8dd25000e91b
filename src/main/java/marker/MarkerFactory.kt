/*
 * Builds the point-annotation options for a map marker with an icon and a text label.
 */
package marker

import android.content.Context
import com.mapbox.geojson.Point
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.TextAnchor
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions

/**
 * The icon is anchored at its bottom and the text at its top, so the icon sits above the point and
 * the label hangs below it, with a white halo around the text.
 */
object MarkerFactory {
    /** A marker standing on [point] with the style image [iconId] and [label] below it. */
    @JvmStatic
    fun createLabeledMarker(context: Context, point: Point, iconId: String, label: String): PointAnnotationOptions =
        PointAnnotationOptions()
            .withPoint(point)
            .withIconImage(iconId)
            .withIconAnchor(IconAnchor.BOTTOM)
            .withTextField(label)
            .withTextAnchor(TextAnchor.TOP)
            .withTextSize(12.0)
            .withTextHaloColor("#FFFFFF")
            .withTextHaloWidth(1.0)
}
