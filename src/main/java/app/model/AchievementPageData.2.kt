/*
 * Groups user stats, visited cities and achievements into one payload; each part defaults to
 * empty.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class AchievementPageData(
    val stats: UserStats = UserStats(),
    val visitedCities: List<VisitedCity> = emptyList(),
    val achievements: List<Achievement> = emptyList(),
)
