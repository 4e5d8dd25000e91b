// Stands in for Mapbox's map SDK (renderer): the error a style operation throws.
package com.mapbox.maps

class MapboxStyleException(message: String) : RuntimeException(message)
