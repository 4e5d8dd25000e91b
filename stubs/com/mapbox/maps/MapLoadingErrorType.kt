// Stands in for Mapbox's map SDK (renderer): what part of the map failed to load.
package com.mapbox.maps

enum class MapLoadingErrorType { STYLE, SPRITE, SOURCE, TILE, GLYPHS }
