/*
 * Wraps a serialized reply; RetCode and Message have defaults, but Data must be present.
 */
package app.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

@Serializable
data class PostDetailResponse<T>(
    @SerialName("RetCode")
    val retCode: Int = 200,

    @SerialName("Message")
    val message: String = "",

    @SerialName("Data")
    val detail: T
)
