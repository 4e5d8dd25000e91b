// Stands in for Mapbox's map SDK (renderer): what is told that a location request was cancelled.
package cancel

fun interface CancelHandler {
    fun handleCancel()
}
