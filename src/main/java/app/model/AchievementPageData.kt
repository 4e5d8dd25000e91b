package app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 成就页面数据类
 * Defaults yield an empty page when JSON omits sections.
 */
@Serializable
data class AchievementPageData(
    @SerialName("Stats") val stats: UserStats = UserStats(),
    @SerialName("VisitedCities") val visitedCities: List<VisitedCity> = emptyList(),
    @SerialName("Achievements") val achievements: List<Achievement> = emptyList()
)
