package app.trail

import app.model.VisitedCity

/**
 * Wraps a visited city so it can sit in the visited-cities list.
 */
data class City(val value: VisitedCity) : CityListItem
