package app.trail

/** The route planner's view model, under the name the planner page gives it. */
typealias RoutePlanViewModel = SearchViewModel
