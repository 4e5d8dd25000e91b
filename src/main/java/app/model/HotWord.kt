package app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 热词信息数据类
 */
@Serializable
class HotWord(
    @SerialName("Idx") val idx: Int = 0,
    @SerialName("Title") val title: String = "",
    @SerialName("Trend") val trend: Int = 0
)
