package app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 成就信息数据类
 * Defaults let partial JSON decode; isUnlocked is not derived from currentValue versus
 * targetValue.
 */
@Serializable
data class Achievement(
    @SerialName("Id") val id: String = "",
    @SerialName("Title") val title: String = "",
    @SerialName("Subtitle") val subtitle: String = "",
    @SerialName("SfIcon") val iconName: String = "",
    @SerialName("IsUnlocked") val isUnlocked: Boolean = false,
    @SerialName("Target") val targetValue: Int = 0,
    @SerialName("Current") val currentValue: Int = 0,
    @SerialName("Unit") val unit: String = ""
) : java.io.Serializable
