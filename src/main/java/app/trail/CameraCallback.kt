/*
 * Applies a camera result to the Explore map, or a search-failure state to the search view model,
 * only when the generation captured at creation still equals the target's current counter, so
 * results from a superseded request are dropped. The kind field chooses the branch: 0 eases the
 * camera over 450 ms, 1 sets it at once, and any other value updates search state.
 */
package app.trail

import app.binding.FootprintBinding as MapBinding
import app.map.search.MapSearchViewModel
import camera.CameraAnimationOptions
import camera.easeTo
import com.mapbox.maps.CameraOptions
import app.res.StringResources

class CameraCallback(
    val generation: Int,
    val kind: Int,
    val target: Any
) : (Any?) -> Any {

    /**
     * This constructor always picks kind 1, the immediate-set branch; kind 0 and the search branch
     * are only reachable through the primary constructor.
     */
    constructor(target: ExploreFragment, generation: Int) : this(generation, 1, target)

    override fun invoke(p1: Any?): Any {
        if (kind == 0) {
            val options = p1 as CameraOptions?
            val fragment = target as ExploreFragment
            val mapGeneration = fragment.mapGeneration
            if (generation == mapGeneration && options != null) {
                val mapboxMap = (fragment.binding!! as MapBinding).mapView.getMapboxMap()
                mapboxMap.easeTo(options, CameraAnimationOptions(duration = 450))
            }
        } else if (kind == 1) {
            val options = p1 as CameraOptions?
            val fragment = target as ExploreFragment
            // Cleared before the generation check, so a stale or null result still ends the
            // animating state.
            fragment.isAnimating = false
            val mapGeneration = fragment.mapGeneration
            if (generation == mapGeneration && options != null) {
                fragment.cameraApplied = true
                fragment.isUserMoving = false
                val mapboxMap = (fragment.binding!! as MapBinding).mapView.getMapboxMap()
                mapboxMap.setCamera(options)
            }
        } else {
            p1 as String
            val viewModel = target as MapSearchViewModel
            if (generation == viewModel.requestCounter) {
                MapSearchViewModel.updateState(viewModel, emptyList(), null, false, StringResources.getString(R.string.mapSearchProviderNotConfigured), true, false, 2)
            }
        }
        return Unit
    }
}
