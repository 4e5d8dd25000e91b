/*
 * A serializable page payload with two VisitedCity lists, for cities and countries, and two
 * BoundaryPackageDescriptor lists, split the same way. Every list defaults to empty, so an absent
 * key decodes to an empty list instead of failing. The lists are reachable only through the
 * getters.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
class FootprintPageData(
    private val visitedCities: List<VisitedCity> = emptyList(),
    private val visitedCountries: List<VisitedCity> = emptyList(),
    private val cityBoundaryPackages: List<BoundaryPackageDescriptor> = emptyList(),
    private val countryBoundaryPackages: List<BoundaryPackageDescriptor> = emptyList()
) {
    fun getVisitedCities(): List<VisitedCity> = visitedCities
    fun getVisitedCountries(): List<VisitedCity> = visitedCountries
    fun getCityBoundaryPackages(): List<BoundaryPackageDescriptor> = cityBoundaryPackages
    fun getCountryBoundaryPackages(): List<BoundaryPackageDescriptor> = countryBoundaryPackages

    override fun toString(): String {
        return "FootprintPageData(visitedCities=$visitedCities, visitedCountries=$visitedCountries, cityBoundaryPackages=$cityBoundaryPackages, countryBoundaryPackages=$countryBoundaryPackages)"
    }

    override fun hashCode(): Int {
        // List hashCode and equals work element by element, so the result depends on the elements'
        // own equals and hashCode.
        return ((((visitedCities.hashCode() * 31 + visitedCountries.hashCode()) * 31) + cityBoundaryPackages.hashCode()) * 31) + countryBoundaryPackages.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return this === other || (other is FootprintPageData &&
            visitedCities == other.visitedCities &&
            visitedCountries == other.visitedCountries &&
            cityBoundaryPackages == other.cityBoundaryPackages &&
            countryBoundaryPackages == other.countryBoundaryPackages)
    }
}
