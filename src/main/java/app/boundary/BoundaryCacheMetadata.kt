package app.boundary

import kotlinx.serialization.Serializable

@Serializable
data class BoundaryCacheMetadata(val packageId: String = "", val records: List<BoundaryCacheRecord> = emptyList())
