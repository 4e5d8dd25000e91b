/*
 * Holds one immutable snapshot of the track editor: the draft trail, the selected point and its
 * distance, and which actions are enabled.
 */
package app.trail

import app.model.GeoPoint
import app.model.Trail

data class EditTrackUiState(
    val draftTrail: Trail,
    val selectedIndex: Int?,
    val selectedCoordinate: GeoPoint?,
    val selectedDistance: Double,
    val isSaving: Boolean,
    val canUndo: Boolean,
    val canSave: Boolean,
    val canDeleteSelectedPoint: Boolean,
    val canDeleteBeforeSelection: Boolean,
    val canDeleteAfterSelection: Boolean,
    val trackRevision: Int
)
