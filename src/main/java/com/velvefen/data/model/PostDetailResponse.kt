/*
 * Generic reply wrapper around a single payload.
 */
package com.velvefen.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Data has no default, so it must be present; RetCode and Message may be absent.
 */
@Serializable
data class PostDetailResponse<T>(
    @SerialName("RetCode") val retCode: Int = 0,
    @SerialName("Message") val message: String = "",
    @SerialName("Data") val detail: T,
)
