package dispatch

import app.model.Achievement
import app.model.Peak
import app.trail.AchievementUiState

// The names the footprint page (DispatchFunction case 17) reads the achievements state, a badge
// and a peak by.
internal val AchievementUiState.loading: Boolean get() = isLoading
internal val AchievementUiState.notice: String? get() = error
internal val AchievementUiState.cities get() = visitedCities
internal val Achievement.unlocked: Boolean get() = isUnlocked
internal val Peak.height: Int get() = elevation
