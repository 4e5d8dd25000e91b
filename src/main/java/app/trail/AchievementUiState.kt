package app.trail

import app.model.Achievement
import app.model.UserStats
import app.model.VisitedCity

/** What the achievements page shows: the stats, the achievements and the visited cities; loading until the profile arrives. */
data class AchievementUiState(
    val stats: UserStats = UserStats(),
    val achievements: List<Achievement> = emptyList(),
    val visitedCities: List<VisitedCity> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null,
)
