/*
 * Serializable cache index holding a package id and its records; absent JSON keys fall back to
 * defaults.
 */
package app.boundary

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BoundaryCacheMetadata(@SerialName("PackageId") val packageId: String = "", @SerialName("Records") val records: List<BoundaryCacheRecord> = emptyList())
