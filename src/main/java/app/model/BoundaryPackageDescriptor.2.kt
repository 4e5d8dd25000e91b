/*
 * A serializable record of id, version, url, sha256 and size for a boundary package. Every field
 * has a default, so kotlinx decoding accepts input that leaves any of them out. The fields are
 * private and reachable only through the read-only getters.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
class BoundaryPackageDescriptor(
    private val id: String = "",
    private val version: String = "",
    private val url: String = "",
    private val sha256: String = "",
    private val size: Long = 0
) {
    fun getId(): String = id
    fun getVersion(): String = version
    fun getUrl(): String = url
    fun getSha256(): String = sha256
    fun getSize(): Long = size

    override fun toString(): String {
        return "BoundaryPackageDescriptor(id=$id, version=$version, url=$url, sha256=$sha256, size=$size)"
    }

    override fun hashCode(): Int {
        // Each field is folded in with factor 31, matching the five-field check in equals so equal
        // descriptors hash alike.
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
