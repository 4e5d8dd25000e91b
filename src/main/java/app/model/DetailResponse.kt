package app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Generic response wrapper; RetCode and Data lack defaults, so decoding fails when either key is
 * absent.
 * Data may be null (an explicit null).
 */
@Serializable
class DetailResponse<T>(
    @SerialName("RetCode") val retCode: Int,
    @SerialName("Sign") val sign: String = "",
    @SerialName("HasMore") val hasMore: Int = 0,
    @SerialName("Count") val count: Int = 0,
    @SerialName("Data") val detail: T?
) {
    override fun toString(): String {
        return "DetailResponse(retCode=$retCode, sign=$sign, hasMore=$hasMore, count=$count, detail=$detail)"
    }

    override fun hashCode(): Int {
        // A null detail hashes as 0, and equals compares it with ==, so two null details match.
        return (((((retCode * 31 + sign.hashCode()) * 31) + hasMore) * 31) + count) * 31 + (detail?.hashCode() ?: 0)
    }

    override fun equals(other: Any?): Boolean {
        return this === other || (other is DetailResponse<*> && retCode == other.retCode && sign == other.sign && hasMore == other.hasMore && count == other.count && detail == other.detail)
    }
}
