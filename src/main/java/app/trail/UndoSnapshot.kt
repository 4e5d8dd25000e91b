package app.trail

import com.mapbox.geojson.Point

/**
 * Represents a snapshot for undo operation
 */
data class UndoSnapshot(
    val coordinates: List<Point>,
    val selectedIndex: Int?
)
