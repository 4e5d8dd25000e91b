package app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 成就信息数据类
 */
@Serializable
class Achievement(
    @SerialName("Id") val id: String = "",
    @SerialName("Title") val title: String = "",
    @SerialName("Subtitle") val subtitle: String = "",
    @SerialName("SfIcon") val iconName: String = "",
    @SerialName("IsUnlocked") val isUnlocked: Boolean = false,
    @SerialName("Target") val targetValue: Int = 0,
    @SerialName("Current") val currentValue: Int = 0,
    @SerialName("Unit") val unit: String = ""
)
