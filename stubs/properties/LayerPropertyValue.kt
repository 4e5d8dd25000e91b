// Stands in for Mapbox's map SDK (renderer): one named property value of a style layer or source.
package properties

class LayerPropertyValue<T>(val propertyName: String, val value: T)
