/*
 * Immutable state of one overlay trail on the map, changed only by copying. A load ends through
 * withCoordinates or withError, and both of them clear isLoading.
 */
package app.boundary

import app.model.Trail

data class OverlayTrailItem(
    val trail: Trail,
    val colorHex: String,
    val isSelectedAsOverlay: Boolean = false,
    val isNavigationTrail: Boolean = false,
    val isVisible: Boolean = true,
    val isLoading: Boolean = false,
    val loadError: String? = null,
    val isTemporary: Boolean = false,
    val coordinates: List<Any> = emptyList()
) {
    /**
     * Computed in the constructor, so copy with another trail also yields that trail's key.
     */
    val key: String = trail.key

    /** Loaded: the downloaded [coordinates]. */
    fun withCoordinates(coordinates: List<Any>) = copy(coordinates = coordinates, isLoading = false, loadError = null)

    /** The download failed with [error]. */
    fun withError(error: Throwable) = copy(isLoading = false, loadError = error.message ?: error.toString())
}
