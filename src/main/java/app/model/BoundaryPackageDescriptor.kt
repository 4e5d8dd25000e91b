package app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Boundary package descriptor; every field has a default, so absent keys decode as empty strings
 * and zero size.
 */
@Serializable
class BoundaryPackageDescriptor(
    @SerialName("Id") val id: String = "",
    @SerialName("Version") val version: String = "",
    @SerialName("Url") val url: String = "",
    @SerialName("Sha256") val sha256: String = "",
    @SerialName("Size") val size: Long = 0
)
