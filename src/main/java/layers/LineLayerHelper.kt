package layers

/** A style's GeoJSON source whose features a page replaces. */
typealias LineLayerHelper = com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
