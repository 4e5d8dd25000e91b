/*
 * Handles three kinds of callback from the edit-track screen, chosen by mode. Mode 0 renders an
 * EditTrackUiState into the host's binding and needs that binding to be non-null. Mode 1 reports a
 * finished save to the parent fragment and leaves the screen. Any other mode selects a coordinate
 * through the view model. All three read or write the host fragment directly.
 */
package app.trail

import android.os.Bundle
import android.view.View
import app.track.actions.ViewRunnable
import format.DistanceFormatter
import app.Callback
import app.nav.ActivityNavigator
import app.res.StringResources
import java.util.Locale

class TrailStateHandler(
    val host: EditTrackFragment,
    val mode: Int,
) : Callback {
    override fun invoke(payload: Any?): Any? = when (mode) {
        0 -> {
            val state = payload as EditTrackUiState
            val binding = host.binding!!
            val trail = state.draftTrail
            // lastSelectedIndex holds the last trackRevision seen, so coordinates are sent to the
            // map only when the revision changes and not on every selection change.
            if (host.lastSelectedIndex != state.trackRevision) {
                host.lastSelectedIndex = state.trackRevision
                binding.trackMap.setTrackData(trail.coordinates)
            }
            val selectedIndex = state.selectedIndex
            binding.trackMap.setSelectedIndex(selectedIndex)
            // ViewRunnable is posted, so it runs on a later pass of the view's message queue,
            // after this render has set the data and selection.
            selectedIndex?.let { index -> binding.trackMap.post(ViewRunnable(index, 3, binding.trackMap)) }

            binding.pointCountText.text = trail.coordinates.size.toString()
            // Distance is divided by 1000 and shown with two decimals, so 12345 becomes "12.35
            // km".
            binding.distanceText.text = String.format(Locale.getDefault(), "%.2f km", trail.distance / 1000.0)
            binding.elevationGainText.text = EditTrackFragment.formatDistance(trail.elevationGain, 0)
            binding.elevationLossText.text = EditTrackFragment.formatDistance(trail.elevationLoss, 0)
            binding.moveTimeText.text = DistanceFormatter.formatDuration(trail.moveTime)
            binding.caloriesText.text = String.format(Locale.getDefault(), "%.0f kcal", trail.calories)

            val selectedCoordinate = state.selectedCoordinate
            // Selection details appear only when both the coordinate and the index are present.
            // The position is one-based, so index 0 of 250 points reads as 1 of 250.
            if (selectedCoordinate != null && selectedIndex != null) {
                binding.headerText.text = StringResources.getString(R.string.edit_selection_title)
                binding.positionText.text = StringResources.formatString(
                    R.string.edit_selection_position_format,
                    selectedIndex + 1,
                    trail.coordinates.size
                )
                binding.detailText.text = String.format(
                    Locale.getDefault(),
                    "%s  ·  %s  ·  %s",
                    String.format(Locale.getDefault(), "%.2f km", state.selectedDistance / 1000.0),
                    EditTrackFragment.formatDistance(selectedCoordinate.elevation, 1),
                    DistanceFormatter.dateFormat.value.format(selectedCoordinate.time)
                )
            } else {
                binding.headerText.text = StringResources.getString(R.string.edit_track_title)
                binding.positionText.text = ""
                binding.detailText.text = ""
            }

            // Disabled controls are dimmed to 0.45. The undo icon is instead dimmed to 0.78 and
            // also drops its image alpha to 170 of 255.
            binding.statText1.isEnabled = state.canSave
            binding.statText1.alpha = if (state.canSave) 1.0f else 0.45f
            binding.statusIcon.isEnabled = state.canUndo
            binding.statusIcon.alpha = if (state.canUndo) 1.0f else 0.78f
            binding.statusIcon.imageAlpha = if (state.canUndo) 255 else 170
            binding.primaryButton.isEnabled = state.canDeleteBeforeSelection
            binding.primaryButton.alpha = if (state.canDeleteBeforeSelection) 1.0f else 0.45f
            binding.secondaryButton.isEnabled = state.canDeleteSelectedPoint
            binding.secondaryButton.alpha = if (state.canDeleteSelectedPoint) 1.0f else 0.45f
            binding.tertiaryButton.isEnabled = state.canDeleteAfterSelection
            binding.tertiaryButton.alpha = if (state.canDeleteAfterSelection) 1.0f else 0.45f
            // The overlay is looked up by id and may be absent, in which case nothing is changed.
            binding.root.findViewById<View?>(R.id.progressOverlay)?.visibility =
                if (state.isSaving) View.VISIBLE else View.GONE
            binding.bottomPanel.post(ControlsLayoutTask(host, 0))
            Unit
        }
        1 -> {
            (payload as PlaybackSource?)?.let {
                val resultManager = host.parentFragmentManager
                val result = Bundle()
                result.putString("act_type", "edit_track")
                val trail = host.viewModel.trail
                // The trail's id is sent when it has one, otherwise its hash.
                result.putString("trail_id", if (!trail.hasNoId()) trail.id else trail.hash)
                result.putString(
                    "save_type",
                    if (it == PlaybackSource.REMOTE) "remote_track" else "local_track"
                )
                resultManager.setFragmentResult("trail_edit_result", result)
                ActivityNavigator.goBack(host.requireActivity(), false)
            }
            Unit
        }
        else -> {
            val index = payload as Int
            val viewModel = host.viewModel
            // Indices outside the coordinate list are ignored. A valid index updates the selection
            // and then calls publishState.
            if (index in viewModel.trail.coordinates.indices) {
                viewModel.selectedIndex = index
                viewModel.publishState()
            }
            Unit
        }
    }
}
