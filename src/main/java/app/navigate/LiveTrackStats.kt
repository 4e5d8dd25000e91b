package app.navigate

/**
 * Summary figures shown for a watched live track session.
 */
data class LiveTrackStats(val distance: Double, val elevGain: Double, val duration: Double, val title: String, val ownerName: String, val viewerCount: Int)
