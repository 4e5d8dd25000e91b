// Stands in for Mapbox's map SDK (renderer): the data given to a style's GeoJSON source, kept as its JSON text.
package com.mapbox.maps

/**
 * Holds only JSON text, unlike Mapbox's version, which also takes features and geometries.
 */
class GeoJSONSourceData(val json: String)
