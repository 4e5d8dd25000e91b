/*
 * A callback that appends a routed segment to a SearchViewModel's state. In both kind branches it
 * adds the segment at the end, clears isLoading and raises routeRevision by one. It then
 * recomputes the flags with updateFlags, publishes the result to uiState and calls onRouteChanged.
 */
package app.trail

import app.Callback

class SegmentAppendAction(
    private val viewModel: SearchViewModel,
    private val kind: Int
) : Callback {
    override fun invoke(value: Any?): Any? {
        return when (this.kind) {
            0 -> {
                // The value must be a RouteSegment, or the cast throws ClassCastException.
                val segment = value as RouteSegment
                val state = viewModel.currentState()
                // Segments keep arrival order, so each callback adds its segment after the ones
                // already there.
                val updatedSegments = state.segments + segment
                val newState = state.copy(
                    segments = updatedSegments,
                    isLoading = false,
                    routeRevision = state.routeRevision + 1
                )
                viewModel.uiState.value = viewModel.updateFlags(newState)
                // Runs after the new state is published, so it sees the appended segment.
                viewModel.onRouteChanged()
                Unit
            }
            else -> {
                val segment = value as RouteSegment
                val state = viewModel.currentState()
                val updatedSegments = state.segments + segment
                val newState = state.copy(
                    segments = updatedSegments,
                    isLoading = false,
                    routeRevision = state.routeRevision + 1
                )
                viewModel.uiState.value = viewModel.updateFlags(newState)
                viewModel.onRouteChanged()
                Unit
            }
        }
    }
}
