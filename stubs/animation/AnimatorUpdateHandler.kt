// Stands in for Mapbox's map SDK (renderer): what a location animator tells of each frame: the
// fraction and value are kept, and the optional listener gets the value from the caller.
package animation

open class AnimatorUpdateHandler {
    var updateListener: Any? = null
    var fraction = 0f
    var value: Any? = null

    fun handleUpdate(fraction: Float, value: Any?) {
        this.fraction = fraction
        this.value = value
    }
}
