// Stands in for Mapbox's map SDK (renderer): style property values of layers and annotations.
package com.mapbox.maps.extension.style.layers.properties.generated

/**
 * Only the constants listed here exist; Mapbox's IconAnchor also has top, left, right and the four
 * corner anchors.
 */
enum class IconAnchor(val value: String) { CENTER("center"), BOTTOM("bottom") }

enum class TextAnchor(val value: String) { TOP("top") }

enum class LineCap(val value: String) { ROUND("round") }

enum class LineJoin(val value: String) { ROUND("round") }
