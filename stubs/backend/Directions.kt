// Part of the backend stand-in (BackendServer): the outside directions service that the route
// planner asks for a leg (which can't be had), at its path /directions/v5/mapbox/<profile>/<lon,lat;lon,lat...>.
// It routes along the straight line through the requested points, with that line's length.
package backend

import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** A route through the coordinates of a directions request: {code, routes[{geometry{coordinates}, distance}]}; null for any other call. */
fun BackendServer.directionsActions(call: BackendServer.Call): JSONObject? {
    if (!call.path.startsWith("/directions/v5/mapbox/")) return null
    val points = call.path.substringAfterLast('/').split(';').mapNotNull { pair ->
        pair.split(',').takeIf { it.size == 2 }?.let { (lon, lat) -> lon.toDoubleOrNull()?.let { x -> lat.toDoubleOrNull()?.let { y -> x to y } } }
    }
    if (points.size < 2) return JSONObject().put("code", "InvalidInput").put("message", "At least two coordinates are needed")
    val distance = points.zipWithNext().sumOf { (a, b) -> metres(a, b) }
    val line = JSONObject().put("type", "LineString")
        .put("coordinates", JSONArray(points.map { JSONArray().put(it.first).put(it.second) }))
    // Routes here hold only geometry and distance, always as GeoJSON, unlike Mapbox, whose routes
    // also hold duration and legs and whose geometry is an encoded polyline unless geojson is
    // asked.
    return JSONObject().put("code", "Ok")
        .put("routes", JSONArray().put(JSONObject().put("geometry", line).put("distance", distance)))
}

/** The great-circle distance in metres between two (lon, lat) points. */
private fun metres(a: Pair<Double, Double>, b: Pair<Double, Double>): Double {
    val dLat = Math.toRadians(b.second - a.second)
    val dLon = Math.toRadians(b.first - a.first)
    val h = sin(dLat / 2).let { it * it } +
        cos(Math.toRadians(a.second)) * cos(Math.toRadians(b.second)) * sin(dLon / 2).let { it * it }
    return 2 * 6371008.8 * asin(sqrt(h))
}
