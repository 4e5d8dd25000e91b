package app.trail

import app.geo.BoundaryBounds
import app.model.RegionCountry
import app.model.VisitedCity

/**
 * Cities and countries stay private so callers read them only through activeRegions, which follows
 * the current scope.
 */
internal data class FootprintUiState(
    private val cities: List<VisitedCity> = emptyList(),
    private val countries: List<RegionCountry> = emptyList(),
    val selectedScope: ScopeType = ScopeType.CITY,
    val yearSections: List<TrailYearSection> = emptyList(),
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
     * Any scope other than CITY yields the country list, so switching scope swaps the list without
     * refetching.
     */
    val activeRegions: List<RegionItem>
        get() = if (selectedScope == ScopeType.CITY) cities else countries
}
