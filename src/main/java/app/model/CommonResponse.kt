/*
 * A plain holder for a return code, a more-flag, a message and a sign, with value equality over
 * all four and no serialization annotation.
 */
package app.model

class CommonResponse(val retCode: Int, val hasMore: Int, val message: String, val sign: String) {
    override fun toString(): String = "CommonResponse(retCode=$retCode, message=$message, sign=$sign, hasMore=$hasMore)"

    override fun hashCode(): Int {
        // hasMore is added last without a further multiply.
        return (((retCode * 31 + message.hashCode()) * 31 + sign.hashCode()) * 31) + hasMore
    }

    override fun equals(other: Any?): Boolean {
        return this === other || (other is CommonResponse && retCode == other.retCode && message == other.message && sign == other.sign && hasMore == other.hasMore)
    }
}
