/*
 * Holds the immutable footprint screen state: the city and country lists, the selected scope,
 * year-grouped sections and the map status. It also holds four GeoJSON feature collections that
 * start empty, fallback cities, the selected region id and a camera target. Callers change it by
 * replacing it with a copy.
 */
package app.trail

import app.geo.BoundaryBounds
import app.model.VisitedCity

/**
 * activeRegions follows the current scope: the cities, or the countries.
 */
data class FootprintUiState(
    val cities: List<VisitedCity> = emptyList(),
    val countries: List<VisitedCity> = emptyList(),
    val selectedScope: ScopeType = ScopeType.CITY,
    val yearSections: List<Pair<Int, List<VisitedCity>>> = emptyList(),
    val mapState: MapState = MapState.LOADING_DATA,
    val overviewFeatures: com.mapbox.geojson.FeatureCollection = com.mapbox.geojson.FeatureCollection.fromFeatures(emptyList<com.mapbox.geojson.Feature>()),
    val labelFeatures: com.mapbox.geojson.FeatureCollection = com.mapbox.geojson.FeatureCollection.fromFeatures(emptyList<com.mapbox.geojson.Feature>()),
    val detailFeatures: com.mapbox.geojson.FeatureCollection = com.mapbox.geojson.FeatureCollection.fromFeatures(emptyList<com.mapbox.geojson.Feature>()),
    val selectedFeatures: com.mapbox.geojson.FeatureCollection = com.mapbox.geojson.FeatureCollection.fromFeatures(emptyList<com.mapbox.geojson.Feature>()),
    val fallbackCities: List<VisitedCity> = emptyList(),
    val selectedRegionId: String? = null,
    val cameraTarget: BoundaryBounds? = null,
) {
    /**
     * This is a getter, not a constructor property, so it is recomputed on each read. It always
     * matches the scope after a copy changes selectedScope, and it takes no part in equals or
     * copy.
     */
    val activeRegions: List<VisitedCity>
        get() = if (selectedScope == ScopeType.CITY) cities else countries
}
