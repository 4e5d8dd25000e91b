/*
 * Describes one visited city, read from capitalized keys, and derives a region key through
 * resolvedRegionId.
 */
package app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VisitedCity(
    @SerialName("Id")
    val id: String = "",
    @SerialName("RegionId")
    val regionId: String = "",
    @SerialName("BoundaryPackageId")
    val boundaryPackageId: String = "",
    @SerialName("Name")
    val name: String = "",
    @SerialName("Loc")
    val loc: List<Double> = emptyList(),
    @SerialName("FirstLitAt")
    val firstLitAt: String? = null,
) : java.io.Serializable {
    /**
     * Builds a city from id, name and location alone, leaving regionId empty so resolvedRegionId
     * falls back to id.
     */
    constructor(id: String, name: String, loc: List<Double>) : this(
        id = id,
        regionId = "",
        boundaryPackageId = "",
        name = name,
        loc = loc,
        firstLitAt = null,
    )

    // Falls back to the id, then to the name joined with the coordinates.
    val resolvedRegionId: String
        get() = regionId.ifEmpty {
            // For example, if regionId and id are both empty, name Oslo with loc [59.9, 10.7]
            // gives Oslo-59.9,10.7.
            id.ifEmpty {
                "$name-${loc.joinToString(",")}"
            }
        }
}
