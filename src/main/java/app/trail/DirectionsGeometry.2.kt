package app.trail

import kotlinx.serialization.Serializable

/**
 * Each inner list is one position; an absent field decodes as an empty list, never null.
 */
@Serializable
data class DirectionsGeometry(
    val coordinates: List<List<Double>> = emptyList()
)
