package app.trail

import app.model.VisitedCity

/**
 * Wraps a visited city so it can sit in a list of scope items.
 */
data class City(val value: VisitedCity) : ScopeItem
