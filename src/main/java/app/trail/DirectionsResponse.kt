package app.trail

import kotlinx.serialization.Serializable

/**
 * Empty defaults mean a missing routes list decodes as no routes rather than failing.
 */
@Serializable
data class DirectionsResponse(
    val routes: List<DirectionsRoute> = emptyList(),
    val code: String = ""
)
