/*
 * Describes one located point's status; unknown distance and arrival time default to dash
 * placeholders.
 */
package app.model

data class Milestone(
    val id: Int,
    val loc: GeoPoint,
    val isFinished: Boolean = false,
    val isEnd: Boolean = true,
    val duration: Int = 0,
    val leftDistance: String = "--",
    val reachTime: String = "--:--"
)
