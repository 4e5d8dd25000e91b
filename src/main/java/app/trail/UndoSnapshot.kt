package app.trail

import app.model.GeoPoint

/**
 * Represents a snapshot for undo operation
 */
data class UndoSnapshot(
    val coordinates: List<GeoPoint>,
    val selectedIndex: Int?
)
