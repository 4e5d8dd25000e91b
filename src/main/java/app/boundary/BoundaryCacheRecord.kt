package app.boundary

import kotlinx.serialization.Serializable

@Serializable
data class BoundaryCacheRecord(val version: String = "", val fileName: String = "", val sha256: String = "", val size: Long = 0, val createdAt: Long = 0)
