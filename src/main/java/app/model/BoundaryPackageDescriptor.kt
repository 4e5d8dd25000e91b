/*
 * Describes one downloadable boundary package decoded from JSON, with every field defaulting to
 * empty or zero when its key is missing. The hand-written toString, hashCode and equals cover all
 * five fields, so two descriptors decoded from identical JSON compare equal.
 */
package app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class BoundaryPackageDescriptor(
    @SerialName("Id") val id: String = "",
    @SerialName("Version") val version: String = "",
    @SerialName("Url") val url: String = "",
    @SerialName("Sha256") val sha256: String = "",
    @SerialName("Size") val size: Long = 0
) {
    override fun toString(): String {
        return "BoundaryPackageDescriptor(id=$id, version=$version, url=$url, sha256=$sha256, size=$size)"
    }

    override fun hashCode(): Int {
        // Folds the fields in declaration order, multiplying by 31 before adding each next one;
        // size uses Long.hashCode, which mixes its high and low 32 bits.
        return ((((id.hashCode() * 31 + version.hashCode()) * 31) + url.hashCode()) * 31 + sha256.hashCode()) * 31 + size.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return this === other || (other is BoundaryPackageDescriptor &&
            id == other.id &&
            version == other.version &&
            url == other.url &&
            sha256 == other.sha256 &&
            size == other.size)
    }
}
