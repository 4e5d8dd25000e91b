/*
 * Holds the figures of one downloaded offline trail as a serializable record. Every field has a
 * default, so a stored record that lacks an entry still decodes. The companion's factory copies
 * them from a trail, taking coverUrl from the trail's cover.
 */
package app.boundary

import app.model.Trail

/**
 * Metadaten eines heruntergeladenen Offline-Trails.
 */
@kotlinx.serialization.Serializable
data class OfflineTrailMeta(
    val trailId: String = "",
    val title: String = "",
    val distance: Double = 0.0,
    val elevationGain: Double = 0.0,
    val startTime: String = "",
    val totalTime: Int = 0,
    val moveTime: Int = 0,
    val difficulty: Int = 0,
    val rating: Int = 0,
    val coverUrl: String = "",
    val downloadedAt: Long = 0L,
) {
    /**
     * fromTrail passes its values by position, so reordering the constructor's fields would shift
     * values between same-typed fields such as totalTime and moveTime.
     */
    companion object {
        /** The figures of [trail] kept with its offline map, saved at [downloadedAt]. */
        fun fromTrail(trailId: String, trail: Trail, downloadedAt: Long) = OfflineTrailMeta(
            trailId, trail.title, trail.distance, trail.elevationGain, trail.startTime, trail.totalTime, trail.moveTime,
            trail.difficulty, trail.rating, trail.cover, downloadedAt,
        )
    }
}
