/*
 * Adds a companion helper to GeoJsonSource that swaps a source's whole feature collection for a
 * new one.
 */
package maps.plugin

import com.mapbox.geojson.FeatureCollection
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource

/** Replaces [source]'s data with [features]. */
internal fun GeoJsonSource.Companion.setFeatures(source: GeoJsonSource, features: FeatureCollection) {
    source.featureCollection(features)
}
