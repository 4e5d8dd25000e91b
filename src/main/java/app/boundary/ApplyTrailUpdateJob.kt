/*
 * On a successful result, copies the track's coordinates into the trail and reapplies it, but only
 * while the controller still holds that trail's key.
 */
package app.boundary

import app.model.Track
import app.model.Trail

internal class ApplyTrailUpdateJob(private val result: Result<Track>, private val trail: Trail) {
    suspend fun run() {
        // 解析结果
        val updated = result.getOrNull()
        // 检查轨迹
        if (updated == null || TrackingController.loadedTrail?.key != trail.key) return
        // 更新轨迹
        trail.coordinates = updated.coordinates
        TrackingController.applyTrail(trail)
    }
}
