/*
 * A generic serializable response envelope that maps its fields to capitalized JSON keys through
 * @SerialName. Only the return code and the nullable Data payload have getters.
 */
package app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class DetailResponse<T>(
    @SerialName("RetCode") private val retCode: Int,
    @SerialName("Sign") private val sign: String = "",
    @SerialName("HasMore") private val hasMore: Int = 0,
    @SerialName("Count") private val count: Int = 0,
    @SerialName("Data") private val detail: T?
) {
    fun getRetCode(): Int = retCode
    fun getDetail(): T? = detail

    override fun toString(): String {
        return "DetailResponse(retCode=$retCode, sign=$sign, hasMore=$hasMore, count=$count, detail=$detail)"
    }

    override fun hashCode(): Int {
        // A null detail contributes 0 to the hash.
        return (((((retCode * 31 + sign.hashCode()) * 31) + hasMore) * 31) + count) * 31 + (detail?.hashCode() ?: 0)
    }

    override fun equals(other: Any?): Boolean {
        return this === other || (other is DetailResponse<*> && retCode == other.retCode && sign == other.sign && hasMore == other.hasMore && count == other.count && detail == other.detail)
    }
}
