/*
 * Gives OverlayManager, TrackingController, TrailListViewModel, Trail, NetworkTasks,
 * TrailDetailFragment and EditListBinding the names their callers use, mostly by forwarding to an
 * existing member. The overlay functions hold real logic. addTrailItem adds a trail once, with a
 * colour, then selects it through toggleSelection. toggleSelection caps selections at the palette
 * size, saves with saveAll and then loads the trail's coordinates.
 */
package app.trail2

import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import app.boundary.OverlayManager
import app.boundary.OverlayTrailItem
import app.boundary.SelectionResult
import app.boundary.TrackingController
import app.callbacks.BooleanCallback
import app.databinding.EditListBinding
import app.location2.NetworkTasks
import app.map.search.TrailListViewModel
import app.model.Trail
import app.model.TrailList
import app.request.ApiRequest
import app.trail.TrailDetailFragment

/** Shows the trail as a selected overlay, in the first palette colour no other item uses. */
fun OverlayManager.addTrailItem(trail: Trail) {
    // When an item with this key already exists it is not added again, so a repeated call only
    // ensures the item is selected.
    if (findItem(trail.key) == null) {
        val used = items.value.map { it.colorHex }
        // Prefers the first palette colour no item uses. When every colour is taken, it cycles by
        // item count: 5 items and a 4-colour palette give colorPalette[1].
        val color = colorPalette.firstOrNull { it !in used } ?: colorPalette[items.value.size % colorPalette.size]
        // The list is replaced with a new one rather than changed in place.
        _items.value = items.value + OverlayTrailItem(trail, color)
    }
    // Toggles only when the item is not already selected, since toggling a selected item would
    // deselect it.
    if (findItem(trail.key)?.isSelectedAsOverlay != true) toggleSelection(trail.key)
}

/** Selects or deselects an overlay; at most one trail per palette colour is shown at once. */
fun OverlayManager.toggleSelection(key: String): SelectionResult {
    // An unknown key reports REMOVED and changes nothing.
    val item = findItem(key) ?: return SelectionResult.REMOVED
    if (item.isSelectedAsOverlay) {
        // Deselecting also clears the navigation flag, so an unselected trail cannot remain the
        // navigation trail.
        updateItem(key) { it.copy(isSelectedAsOverlay = false, isNavigationTrail = false) }
        saveAll()
        return SelectionResult.REMOVED
    }
    // Counts the current selections first. With a 4-colour palette and 4 selected, a fifth is
    // refused with MAX_REACHED, and nothing is saved or loaded.
    if (items.value.count { it.isSelectedAsOverlay } >= colorPalette.size) return SelectionResult.MAX_REACHED
    // A newly selected overlay is also made visible, which isAnySelected requires.
    updateItem(key) { it.copy(isSelectedAsOverlay = true, isVisible = true) }
    saveAll()
    // Coordinates are requested only after the selection has been saved.
    loadCoordinates(key)
    return SelectionResult.ADDED
}

/** Makes the selected overlay the trail being navigated. */
fun OverlayManager.openSharedArea(key: String) = setNavigationTrail(key)

/** A selected overlay is showing on the map. */
fun OverlayManager.isAnySelected(): Boolean = items.value.any { it.isSelectedAsOverlay && it.isVisible }

/** The tracking state as the analytics events name it. */
val TrackingController.statusText: String get() = getStatusText()

fun TrailListViewModel.loadLists(force: Boolean) = refreshTrails(force)

/** The user's lists without the favourites list. */
@Suppress("UNCHECKED_CAST")
val TrailListViewModel.trailLists: List<TrailList> get() = visibleTrails as List<TrailList>

/** The number of trails in the favourites list. */
fun TrailListViewModel.favoriteCount(): Int = findFavoriteId()

/** Where the trail came from: 1 recorded here, 2 imported. */
fun Trail.status(): Int = src

/** GET [request] from the network; the error callback's result is not used. */
fun NetworkTasks.enqueue(request: ApiRequest, onError: (Any?) -> Any?, onSuccess: BooleanCallback) =
    fetchNetwork(request, { onError(it) }, onSuccess)

/** The activity whose content resolver reads the picked media. */
fun TrailDetailFragment.containerWithActivity(): FragmentActivity = requireActivity()

/** The title field, which shows the form's inline error. */
val EditListBinding.titleLayout: EditText get() = titleInput
