package app.navigate

/**
 * Immutable snapshot of session totals, title, owner name and viewer count.
 */
data class LiveTrackStats(val totalDistance: Double, val totalElevGain: Double, val totalDuration: Double, val title: String, val ownerName: String, val viewerCount: Int)
