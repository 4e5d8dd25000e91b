package app.trail

import kotlinx.serialization.Serializable

/**
 * Defaults let a route decode when geometry or distance is absent from the payload.
 */
@Serializable
data class DirectionsRoute(
    val geometry: DirectionsGeometry = DirectionsGeometry(),
    val distance: Double = 0.0
)
