package app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Generic response wrapper; RetCode and Data lack defaults, so decoding fails when either key is
 * absent.
 */
@Serializable
class DetailResponse<T>(
    @SerialName("RetCode") val retCode: Int,
    @SerialName("Sign") val detail: String = "",
    @SerialName("HasMore") val hasMore: Int = 0,
    @SerialName("Count") val count: Int = 0,
    @SerialName("Data") val data: T
)
