package app.trail

/** A row of the visited-cities list: a year header or a city. */
sealed interface CityListItem
