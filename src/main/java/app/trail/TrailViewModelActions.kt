/*
 * Adapts the track editor's calls to TrailViewModel. dispatch turns a (point index, action) pair
 * into a removeLap edit. Its lambda trims the point list in place and returns the index now
 * occupied by the selected point or its successor.
 */
package app.trail

import app.model.Trail

// Names the track editor's action listener calls on the view model and its UI state.

/** The last published state, or a fresh one before the first publish. */
fun TrailViewModel.uiState(): EditTrackUiState = state.value ?: buildUiState()

/** Edits around point [request].first: 1 deletes it, 2 deletes the points before it, 3 those after it. */
fun TrailViewModel.dispatch(request: Pair<Int, Int>) {
    val selected = request.first
    // A second value other than 1, 2 or 3 is ignored.
    when (request.second) {
        // With points 0..4 and 4 selected, removing it leaves lastIndex 3, so 3 is returned. With
        // 2 selected, 2 is returned: the point that moved up.
        1 -> removeLap { points -> points.removeAt(selected); minOf(selected, points.lastIndex) }
        // With 3 selected, indices 0..2 are cleared and the selected point becomes index 0.
        2 -> removeLap { points -> points.subList(0, selected).clear(); 0 }
        // Clears from the point after the selection to the end: with 5 selected out of 10 points,
        // 0..5 remain.
        3 -> removeLap { points -> points.subList(selected + 1, points.size).clear(); selected }
    }
}

/** A trail without an id is saved locally (see [trailSyncTask]). */
suspend fun TrailViewModel.uploadNewTrail() = trailSyncTask(this)

fun TrailViewModel.copyTrail(source: Trail): Trail = source.deepCopy()

val EditTrackUiState.canDelete get() = canDeleteSelectedPoint
val EditTrackUiState.canEdit get() = canDeleteBeforeSelection
val EditTrackUiState.canInsert get() = canDeleteAfterSelection
val EditTrackUiState.canUpload get() = canSave
