package app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 成就页面数据类
 */
@Serializable
class AchievementPageData(
    @SerialName("Stats") val stats: UserStats = UserStats(),
    @SerialName("VisitedCities") val visitedCities: List<String> = emptyList(),
    @SerialName("Achievements") val achievements: List<Achievement> = emptyList()
)
