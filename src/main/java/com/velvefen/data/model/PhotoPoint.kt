/*
 * Serializable photo marker read from capitalized wire keys.
 */
package com.velvefen.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Id and Cover default to empty strings, and every other field is nullable, so an absent key
 * decodes as null.
 */
@Serializable
data class PhotoPoint(
    @SerialName("Id") val id: String = "",
    @SerialName("Cover") val cover: String = "",
    @SerialName("Loc") val loc: List<Double>? = null,
    @SerialName("Elev") val elev: Double? = null,
    @SerialName("TS") val ts: Long? = null,
    @SerialName("Title") val title: String? = null,
    @SerialName("LId") val lId: String? = null,
)
