package app.trail

import kotlinx.coroutines.delay
import kotlin.math.max

suspend fun elevationSampler(fragment: RoutePlanFragment) {
    // Waits 1.8 s before sampling terrain elevation.
    delay(1800L)
    val coords = fragment.routeData.getDistinctCoordinates()
    if (coords.size < 2) return
    val elevations = coords.map { point ->
        fragment.binding!!.mapView.getMapboxMap().getElevation(point) ?: 0.0
    }
    // Points with no elevation were stored as 0.0, so zeros count as missing.
    val nonZero = elevations.count { it != 0.0 }
    // Only trust the profile when enough samples came back from the terrain
    if (nonZero >= max(2, coords.size * 2 / 5)) {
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
