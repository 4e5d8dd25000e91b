/*
 * Generic wrapper for a list reply, read from capitalized wire keys.
 */
package com.velvefen.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only RetCode is required; a missing Sign, HasMore, Count or List decodes as empty or zero.
 */
@Serializable
data class ListResponse<T>(
    @SerialName("RetCode") val retCode: Int,
    @SerialName("Sign") val sign: String = "",
    @SerialName("HasMore") val hasMore: Int = 0,
    @SerialName("Count") val count: Int = 0,
    @SerialName("List") val list: List<T> = emptyList(),
)
