package app.trail

import kotlinx.serialization.Serializable

/**
 * Every field has a default so a response missing either key still decodes; an empty code never
 * equals the success value checked by callers.
 */
@Serializable
data class DirectionsResponse(
    val routes: List<DirectionsRoute> = emptyList(),
    val code: String = ""
)
