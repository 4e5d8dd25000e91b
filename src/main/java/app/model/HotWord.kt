package app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 热词信息数据类
 * All fields default, so an entry with missing keys decodes as idx 0, empty title, trend 0.
 */
@Serializable
class HotWord(
    @SerialName("Idx") val idx: Int = 0,
    @SerialName("Title") val title: String = "",
    @SerialName("Trend") val trend: Int = 0
) {
    override fun toString(): String = "HotWord(idx=$idx, title=$title, trend=$trend)"

    /**
     * Trend counts toward hashing and equality.
     */
    override fun hashCode(): Int = ((idx * 31 + title.hashCode()) * 31) + trend

    override fun equals(other: Any?): Boolean {
        return this === other || (other is HotWord && idx == other.idx && title == other.title && trend == other.trend)
    }
}
