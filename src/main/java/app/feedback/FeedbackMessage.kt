package app.feedback

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A single message in the feedback conversation.
 * Sender 1 marks a message from the user.
 */
@Serializable
data class FeedbackMessage(
    @SerialName("Id")
    val id: Long = 0,
    @SerialName("Message")
    val content: String = "",
    @SerialName("Sender")
    val sender: Int = 0,
    @SerialName("Time")
    val createTime: Long = 0,
    @SerialName("Version")
    val version: String = ""
) {
    /**
     * Only sender value 1 counts as from the user; 0, the default, and any other value count as
     * not from the user.
     */
    val isFromUser: Boolean get() = sender == 1
}
