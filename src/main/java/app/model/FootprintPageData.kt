/*
 * Holds the footprint page: visited cities, visited countries (read from the JSON key
 * VisitedCountry, both as VisitedCity lists) and the city and country boundary package
 * descriptors. Every list defaults to empty, so a missing section decodes as nothing.
 */
package app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class FootprintPageData(
    @SerialName("VisitedCities") val visitedCities: List<VisitedCity> = emptyList(),
    @SerialName("VisitedCountry") val visitedCountries: List<VisitedCity> = emptyList(),
    @SerialName("CityBoundaryPackages") val cityBoundaryPackages: List<BoundaryPackageDescriptor> = emptyList(),
    @SerialName("CountryBoundaryPackages") val countryBoundaryPackages: List<BoundaryPackageDescriptor> = emptyList()
) {
    override fun toString(): String {
        return "FootprintPageData(visitedCities=$visitedCities, visitedCountries=$visitedCountries, cityBoundaryPackages=$cityBoundaryPackages, countryBoundaryPackages=$countryBoundaryPackages)"
    }

    override fun hashCode(): Int {
        // Combines the four list hashes, so the result depends on each element's own hashCode and
        // on element order.
        return ((((visitedCities.hashCode() * 31 + visitedCountries.hashCode()) * 31) + cityBoundaryPackages.hashCode()) * 31) + countryBoundaryPackages.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        // List equality is order-sensitive, so the same entries in a different order make two
        // pages unequal.
        return this === other || (other is FootprintPageData &&
            visitedCities == other.visitedCities &&
            visitedCountries == other.visitedCountries &&
            cityBoundaryPackages == other.cityBoundaryPackages &&
            countryBoundaryPackages == other.countryBoundaryPackages)
    }
}
