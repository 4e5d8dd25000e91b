package app.update

import app.trail.RoutePlanningUiState
import app.trail.SearchViewModel

// The route planner's state under the names the activity-type action (DispatchTask 13) uses.

/** The planner's published state. */
val SearchViewModel.state get() = uiState

/** [state] with its totals and button flags worked out. */
fun SearchViewModel.mapState(state: RoutePlanningUiState) = updateFlags(state)

/** Whether a route has been drawn (at least one segment). */
val RoutePlanningUiState.hasRoute get() = segments.isNotEmpty()

/** Whether a route calculation is running. */
val RoutePlanningUiState.isCalcRoute get() = isLoading
