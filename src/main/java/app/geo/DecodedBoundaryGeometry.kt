/*
 * Pairs a decoded GeoJSON geometry with its vertex count.
 */
package app.geo

import com.mapbox.geojson.Geometry

data class DecodedBoundaryGeometry(
    val geometry: Geometry,
    val vertexCount: Int
)
