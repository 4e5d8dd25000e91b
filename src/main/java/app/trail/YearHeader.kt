package app.trail

/** The header row above the cities first visited in [year]. */
data class YearHeader(val year: Int) : CityListItem
