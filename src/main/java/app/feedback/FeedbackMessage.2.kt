/*
 * A serializable message whose fields all have defaults, so missing JSON keys decode to them;
 * isFromUser is true only when senderType is 1.
 */
package app.feedback

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackMessage(
    private val id: Long = 0,
    private val content: String = "",
    private val senderType: Int = 0,
    private val createTime: Long = 0,
    private val appVersion: String = "",

    ) {
    fun getId() = id
    fun getContent() = content
    fun getCreateTime() = createTime
    fun isFromUser() = senderType == 1
}
