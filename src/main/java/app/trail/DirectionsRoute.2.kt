package app.trail

import kotlinx.serialization.Serializable

/**
 * Defaults let a route without geometry or distance decode as an empty, zero-length route.
 */
@Serializable
data class DirectionsRoute(
    val geometry: DirectionsGeometry = DirectionsGeometry(),
    val distance: Double = 0.0
)
