/*
 * A serializable ranked entry with position idx, title and trend, each defaulted so missing keys
 * still decode. Trend has no getter and shows up only in toString and equality.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
class HotWord(
    private val idx: Int = 0,
    private val title: String = "",
    private val trend: Int = 0
) {
    fun getIdx(): Int = idx
    fun getTitle(): String = title

    override fun toString(): String = "HotWord(idx=$idx, title=$title, trend=$trend)"

    override fun hashCode(): Int = ((idx * 31 + title.hashCode()) * 31) + trend

    override fun equals(other: Any?): Boolean {
        return this === other || (other is HotWord && idx == other.idx && title == other.title && trend == other.trend)
    }
}
