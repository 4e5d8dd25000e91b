/*
 * Holds one stored offline region with its saved metadata and byte size, and rebuilds a Trail from
 * it by dropping the "_outdoor" suffix from the region id.
 */
package app.boundary

import app.model.Trail

data class OfflineTrailInfo(
    @JvmField
    val regionId: String,
    val meta: OfflineTrailMeta?,
    val sizeBytes: Long

) {
    fun toTrail(): Trail {
        var id = regionId
        if (id.endsWith("_outdoor")) {
            id = id.removeSuffix("_outdoor")
        }

        return Trail().apply {
            // Ids longer than 20 characters go into hash and leave id empty; shorter ones become
            // the id.
            if (id.length > 20) {
                this.id = ""
                this.hash = id
            } else {
                this.id = id
            }

            meta?.let { m ->
                title = m.title
                distance = m.distance
                elevationGain = m.elevationGain
                startTime = m.startTime
                totalTime = m.totalTime
                // A move time of zero or less falls back to the total time.
                moveTime = if (m.moveTime > 0) m.moveTime else m.totalTime
                difficulty = m.difficulty
                rating = m.rating
                // The cover URL is copied only while the Trail's cover is still empty.
                if (this.cover.isEmpty()) {
                    cover = m.coverUrl
                }
            }
        }
    }
}
