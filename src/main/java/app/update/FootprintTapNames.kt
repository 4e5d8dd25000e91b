package app.update

import app.trail.ExploreFragment
import app.trail.FootprintUiState
import com.mapbox.geojson.Geometry
import com.mapbox.geojson.GeometryCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.MultiLineString
import com.mapbox.geojson.MultiPoint
import com.mapbox.geojson.MultiPolygon
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon

// The footprint map page's regions and drawn areas under the names the tap-to-select task
// (MapViewUiTask 5) reads them by.

/** The page's current state: its regions and the areas drawn for them. */
val ExploreFragment.regionData: FootprintUiState get() = uiState

/** The regions of the shown scope (cities or countries). */
fun FootprintUiState.regions() = activeRegions

/** The overview areas of all regions. */
val FootprintUiState.firstAreas get() = overviewFeatures

/** The detailed areas. */
val FootprintUiState.secondAreas get() = detailFeatures

/** The selected region's area. */
val FootprintUiState.thirdAreas get() = selectedFeatures

/** Every point of [geometry], all rings and parts, e.g. to box a region's area. */
fun ExploreFragment.Companion.collectPoints(geometry: Geometry): List<Point> = when (geometry) {
    is Point -> listOf(geometry)
    is MultiPoint -> geometry.coordinates()
    is LineString -> geometry.coordinates()
    is MultiLineString -> geometry.coordinates().flatten()
    is Polygon -> geometry.coordinates().flatten()
    is MultiPolygon -> geometry.coordinates().flatten().flatten()
    is GeometryCollection -> geometry.geometries().flatMap { collectPoints(it) }
    else -> emptyList()
}
