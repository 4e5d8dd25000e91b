/*
 * Gives the footprint page's reads of achievement state, stats, badges and peaks other names, each
 * a plain getter over the model property with no conversion.
 */
package dispatch

import app.model.Achievement
import app.model.Peak
import app.model.UserStats
import app.trail.AchievementUiState

// The names the footprint page (DispatchFunction case 17) reads the achievements state, its stats,
// a badge and a peak by.
internal val AchievementUiState.loading: Boolean get() = isLoading
internal val AchievementUiState.notice: String? get() = error
internal val AchievementUiState.cities get() = visitedCities
internal val Achievement.unlocked: Boolean get() = isUnlocked
internal val Achievement.icon: String get() = iconName
internal val UserStats.distanceKm: Double get() = totalDistance
internal val UserStats.totalElevationGain: Int get() = totalElevGain
internal val UserStats.maxAltitude: Int get() = maxElev
internal val UserStats.maxAltitudePlace: String get() = maxElevTitle
/**
 * Both beat percentages pass the rank fields through unchanged, so their range is whatever the
 * model holds.
 */
internal val UserStats.gainBeatPercent: Double get() = elevRankPct
internal val UserStats.altitudeBeatPercent: Double get() = altRankPct
internal val Peak.height: Int get() = elevation
