/*
 * Holds one named point with coordinates, optional elevation, time and description.
 */
package app.geo

import java.util.Date

data class Waypoint(
    val latitude: Double,
    val longitude: Double,
    val elevation: Double?,
    val time: Date?,
    val name: String?,
    val description: String?
)
