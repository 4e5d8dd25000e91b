package app.trail

import kotlinx.coroutines.delay
import kotlin.math.max

suspend fun elevationSampler(fragment: RoutePlanFragment) {
    // Waits 1.8 s before sampling terrain elevation.
    delay(1800L)
    val coords = fragment.routeData.getDistinctCoordinates()
    if (coords.size < 2) return
    val samples = coords.map { point ->
        fragment.binding!!.mapView.getMapboxMap().getElevation(point)
    }
    // Points with no elevation take the previous known value (or the first known one).
    var last = samples.firstOrNull { it != null } ?: 0.0
    val elevations = samples.map { e -> (e ?: last).also { last = it } }
    // Points with no elevation come back as null, so nulls count as missing.
    val known = samples.count { it != null }
    // Only trust the profile when enough samples came back from the terrain
    if (known >= max(2, coords.size * 2 / 5)) {
        fragment.viewModel.setElevationProfile(elevations)
    }
}

private fun SearchViewModel.setElevationProfile(elevations: List<Double>) {
    if (elevations.size < 2) return
    this.elevations = elevations
    var gain = 0.0
    // Only rises above 1 m count toward gain, e.g. 100, 100.5, 103, 101 gives 2.5 m.
    for (i in 1 until elevations.size) {
        val delta = elevations[i] - elevations[i - 1]
        if (delta > 1.0) gain += delta
    }
    uiState.value =
        (
            currentState().copy(
                elevationGain = gain,
                isElevationStale = false
            ).withDerivedFlags()
        )
}
