/*
 * Bundles a map point with its index and elevation as one value.
 */
package app.trail

import com.mapbox.geojson.Point

data class PositionResult(
    val point: Point,
    val index: Int,
    val elevation: Double
)
