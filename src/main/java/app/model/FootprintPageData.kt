package app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Footprint page data; each list defaults to empty, so absent keys decode as empty lists. Visited
 * countries come from the singular "VisitedCountry" key.
 */
@Serializable
class FootprintPageData(
    @SerialName("VisitedCities") val visitedCities: List<String> = emptyList(),
    @SerialName("VisitedCountry") val visitedCountries: List<String> = emptyList(),
    @SerialName("CityBoundaryPackages") val cityBoundaryPackages: List<BoundaryPackageDescriptor> = emptyList(),
    @SerialName("CountryBoundaryPackages") val countryBoundaryPackages: List<BoundaryPackageDescriptor> = emptyList()
)
