/*
 * Serializable entry for one cached file: version, file name, SHA-256 text, size and creation
 * time, each defaulting when absent.
 */
package app.boundary

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BoundaryCacheRecord(@SerialName("Version") val version: String = "", @SerialName("FileName") val fileName: String = "", @SerialName("Sha256") val sha256: String = "", @SerialName("Size") val size: Long = 0, @SerialName("CreatedAt") val createdAt: Long = 0)
