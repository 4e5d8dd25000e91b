// Stands in for Mapbox's map SDK (renderer): a style source, known by its type.
package sources

abstract class StyleSource {
    abstract fun getType(): String
}
