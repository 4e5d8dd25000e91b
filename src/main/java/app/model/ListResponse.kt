/*
 * A generic serializable envelope for list results, with capitalized JSON keys mapped through
 * @SerialName. Count is decoded but has no getter.
 */
package app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class ListResponse<T>(
    @SerialName("RetCode") private val retCode: Int,
    @SerialName("Sign") private val sign: String = "",
    @SerialName("HasMore") private val hasMore: Int = 0,
    @SerialName("Count") private val count: Int = 0,
    @SerialName("List") private val list: List<T> = emptyList()
) {
    fun getRetCode(): Int = retCode
    fun getSign(): String = sign
    /**
     * The flag stays an Int, and the shown code never converts it to a Boolean.
     */
    fun getHasMore(): Int = hasMore
    fun getList(): List<T> = list

    override fun toString(): String {
        return "ListResponse(retCode=$retCode, sign=$sign, hasMore=$hasMore, count=$count, list=$list)"
    }

    override fun hashCode(): Int {
        return (((((retCode * 31 + sign.hashCode()) * 31) + hasMore) * 31) + count) * 31 + list.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        // The star projection ignores T, so envelopes with equal fields and equal elements compare
        // equal whatever their declared type argument.
        return this === other || (other is ListResponse<*> && retCode == other.retCode && sign == other.sign && hasMore == other.hasMore && count == other.count && list == other.list)
    }
}
